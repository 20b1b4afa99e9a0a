/*
 * Identifies a schema to delete by name and, optionally, by version, with the inherited data model
 * flag.
 */
package com.draleto.datamanagement.client.pojo.entity.requests;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class DeleteSchemaRequest extends Request implements Serializable {
	private String schemaName;
	private String schemaVersion;

	/**
	 * All fields start null; JAXB needs this no-argument form to create instances.
	 */
	public DeleteSchemaRequest() {
	}

	/**
	 * Leaves the inherited flag null, since Request's no-argument constructor runs here.
	 */
	public DeleteSchemaRequest(String schemaName, String schemaVersion) {
		this.schemaName = schemaName;
		this.schemaVersion = schemaVersion;
	}

	public DeleteSchemaRequest(String schemaName, String schemaVersion, Boolean isNewDataModel) {
		super(isNewDataModel);
		this.schemaName = schemaName;
		this.schemaVersion = schemaVersion;
	}

	/**
	 * Leaves schemaVersion null, so a request built this way names the schema without a version.
	 */
	public DeleteSchemaRequest(String schemaName) {
		this.schemaName = schemaName;
	}

	/**
	 * Like the one-argument form, with schemaVersion left null, but also sets the inherited flag.
	 */
	public DeleteSchemaRequest(String schemaName, Boolean isNewDataModel) {
		super(isNewDataModel);
		this.schemaName = schemaName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getSchemaVersion() {
		return schemaVersion;
	}

	public void setSchemaVersion(String schemaVersion) {
		this.schemaVersion = schemaVersion;
	}
}
