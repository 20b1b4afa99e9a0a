/*
 * Identifies a schema to delete, by name and version, as a JAXB-bindable, serializable bean.
 * Either value may be null, because nothing here checks them.
 */
package com.draleto.datamanagement.client.pojo.requests;

import com.draleto.datamanagement.client.pojo.entity.requests.Request;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class used to represent SchemaDeletion request
 */

@XmlRootElement
public class SchemaDeletionRequest extends Request implements Serializable {

	private String schemaName;
	private String schemaVersion;

	public String getSchemaName() {
		return this.schemaName;
	}

	/**
	 * JAXB uses this constructor, and both fields start null.
	 */
	public SchemaDeletionRequest() {
	}

	public SchemaDeletionRequest(String schemaName, String schemaVersion) {
		this.schemaName = schemaName;
		this.schemaVersion = schemaVersion;
	}

	/**
	 * Forwards isNewDataModel to Request. The two-argument constructor relies on Request's
	 * no-argument constructor instead.
	 */
	public SchemaDeletionRequest(String schemaName, String schemaVersion, Boolean isNewDataModel) {
		super(isNewDataModel);
		this.schemaName = schemaName;
		this.schemaVersion = schemaVersion;
	}

	public void setSchemaName(String name) {
		this.schemaName = name;
	}

	public String getSchemaVersion() {
		return this.schemaVersion;
	}

	public void setSchemaVersion(String version) {
		this.schemaVersion = version;
	}
}
