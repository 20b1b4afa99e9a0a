/*
 * Pairs a short schema id with a version string to identify one schema version, plus the inherited
 * data model flag.
 */
package com.draleto.datamanagement.client.pojo.entity.requests;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SchemaByIdRequest extends Request implements Serializable {
	private short schemaId;
	private String schemaVersion;

	/**
	 * Leaves schemaId at zero and both schemaVersion and the flag null.
	 */
	public SchemaByIdRequest() {
	}

	/**
	 * The flag from Request stays null; the three-argument form sets it.
	 */
	public SchemaByIdRequest(short schemaId, String schemaVersion) {
		this.schemaId = schemaId;
		this.schemaVersion = schemaVersion;
	}

	public SchemaByIdRequest(short schemaId, String schemaVersion, Boolean isNewDataModel) {
		super(isNewDataModel);
		this.schemaId = schemaId;
		this.schemaVersion = schemaVersion;
	}

	public short getSchemaId() {
		return schemaId;
	}

	public void setSchemaId(short schemaId) {
		this.schemaId = schemaId;
	}

	public String getSchemaVersion() {
		return schemaVersion;
	}

	public void setSchemaVersion(String schemaVersion) {
		this.schemaVersion = schemaVersion;
	}
}
