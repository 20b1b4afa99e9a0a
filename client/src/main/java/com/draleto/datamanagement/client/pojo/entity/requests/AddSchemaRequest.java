/*
 * Carries a schema as XML text together with a short id, plus the optional data model flag
 * inherited from Request.
 */
package com.draleto.datamanagement.client.pojo.entity.requests;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AddSchemaRequest extends Request implements Serializable {
	private String XML;
	private short id;

	/**
	 * Leaves the inherited data model flag null.
	 */
	public AddSchemaRequest(String XML, short id) {
		this.XML = XML;
		this.id = id;
	}

	public AddSchemaRequest(String XML, short id, Boolean isNewDataModel) {
		super(isNewDataModel);
		this.XML = XML;
		this.id = id;
	}

	/**
	 * The no-argument constructor lets JAXB create an empty instance before filling its fields.
	 */
	public AddSchemaRequest() {
	}

	public String getXML() {
		return XML;
	}

	public void setXML(String XML) {
		this.XML = XML;
	}

	public short getId() {
		return id;
	}

	public void setId(short id) {
		this.id = id;
	}
}
