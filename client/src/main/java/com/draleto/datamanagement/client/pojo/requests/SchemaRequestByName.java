/*
 * Holds a schema name and version as the base of SchemaRequest and SchemaByNameRequest. Those
 * subclasses only add constructors. The no-argument constructor leaves both fields null until
 * setters or XML binding fill them in.
 */
package com.draleto.datamanagement.client.pojo.requests;

import com.draleto.datamanagement.client.pojo.entity.requests.Request;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SchemaRequestByName extends Request implements Serializable {

	private String schemaName;
	private String schemaVersion;

	public SchemaRequestByName() {
	}

	public SchemaRequestByName(String schemaName, String schemaVersion) {
		this.schemaName = schemaName;
		this.schemaVersion = schemaVersion;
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
