/*
 * Carries a schema name but no version. The no-argument constructor leaves the name null for
 * setters or XML binding to fill in.
 */
package com.draleto.datamanagement.client.pojo.entity.requests;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class LatestSchemaByNameRequest extends Request implements Serializable {

	private String schemaName;

	public LatestSchemaByNameRequest() {
	}

	public LatestSchemaByNameRequest(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
}
