/*
 * Carries one entity schema as a raw XML string, held in the field XML and exposed through getXML
 * and setXML.
 */
package com.draleto.datamanagement.client.pojo.entity.responses;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class EntitySchemaXMLResponse implements Serializable {
	
	private String XML;
	
	public EntitySchemaXMLResponse(String XML) {
		this.XML = XML;
	}
	
	public EntitySchemaXMLResponse() {}

	public String getXML() {
		return XML;
	}

	/**
	 * The parameter name differs from the field only in case, so the unqualified assignment still
	 * targets the field.
	 */
	public void setXML(String xML) {
		XML = xML;
	}

}
