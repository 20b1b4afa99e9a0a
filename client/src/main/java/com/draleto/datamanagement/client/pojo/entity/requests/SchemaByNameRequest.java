/*
 * Names a schema and a version as its own XML root element, with the fields kept in
 * SchemaRequestByName.
 */
package com.draleto.datamanagement.client.pojo.entity.requests;

import com.draleto.datamanagement.client.pojo.requests.SchemaRequestByName;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SchemaByNameRequest extends SchemaRequestByName {

	public SchemaByNameRequest() {
	}

	public SchemaByNameRequest(String schemaName, String schemaVersion) {
		super(schemaName, schemaVersion);
	}
}
