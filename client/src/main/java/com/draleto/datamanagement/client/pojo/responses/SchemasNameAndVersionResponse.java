/*
 * Wraps a list of SchemaNameAndVersion values as a Serializable JAXB root element, which fits the
 * Serializable bound that doRequest puts on response types.
 */
package com.draleto.datamanagement.client.pojo.responses;

import com.draleto.datamanagement.common.SchemaNameAndVersion;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The Class SchemasNameAndVersionResponse.
 *
 */
@XmlRootElement
public class SchemasNameAndVersionResponse implements Serializable{
	
	private List<SchemaNameAndVersion> schemaNameAndVersionList;
	
	/**
	 * JAXB needs this no-argument constructor to create the object before filling it; the list
	 * starts null.
	 */
	public SchemasNameAndVersionResponse() {}

	public SchemasNameAndVersionResponse(List<SchemaNameAndVersion> schemaNameAndVersionList) {
		this.schemaNameAndVersionList = schemaNameAndVersionList;
	}

	/**
	 * Returns the stored list itself, not a copy, so it can be null.
	 */
	public List<SchemaNameAndVersion> getSchemaNameAndVersionList() {
		return schemaNameAndVersionList;
	}

	public void setSchemaNameAndVersionList(List<SchemaNameAndVersion> schemaNameAndVersionList) {
		this.schemaNameAndVersionList = schemaNameAndVersionList;
	}
	
	
}
