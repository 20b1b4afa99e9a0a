/*
 * Carries schema XML text as the only payload on top of the inherited data model flag.
 */
package com.draleto.datamanagement.client.pojo.entity.requests;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AddSchemaXMLRequest extends Request implements Serializable {
	private String XML;

	/**
	 * Leaves the data model flag null; the two-argument form sets it.
	 */
	public AddSchemaXMLRequest(String XML) {
		this.XML = XML;
	}

	public AddSchemaXMLRequest(String XML, Boolean isNewDataModel) {
		super(isNewDataModel);
		this.XML = XML;
	}

	public AddSchemaXMLRequest() {
	}

	public String getXML() {
		return XML;
	}

	public void setXML(String XML) {
		this.XML = XML;
	}
}
