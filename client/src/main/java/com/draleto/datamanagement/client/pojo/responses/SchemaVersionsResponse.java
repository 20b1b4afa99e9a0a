package com.draleto.datamanagement.client.pojo.responses;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The Class SchemaVersionsResponse.
 *
 */
@XmlRootElement
public class SchemaVersionsResponse implements Serializable{
	
	/**
	 * Version strings kept as given, by reference, so later changes to the caller's list show
	 * here; null after the no-argument constructor.
	 */
	private List<String> schemaVersions;

	/**
	 * Instantiates a new schema versions response.
	 */
	public SchemaVersionsResponse() {
	}

	/**
	 * Instantiates a new schema versions response.
	 *
	 * @param schemaVersions
	 *            the schema versions
	 */
	public SchemaVersionsResponse(List<String> schemaVersions) {
		this.schemaVersions = schemaVersions;
	}

	/**
	 * Gets the schema versions.
	 *
	 * @return the schema versions
	 */
	public List<String> getSchemaVersions() {
		return schemaVersions;
	}

	/**
	 * Sets the schema versions.
	 *
	 * @param schemaVersions
	 *            the new schema versions
	 */
	public void setSchemaVersions(List<String> schemaVersions) {
		this.schemaVersions = schemaVersions;
	}
}
