/*
 * A schema name and version request as an XML root element, with all fields held in
 * SchemaRequestByName.
 */
package com.draleto.datamanagement.client.pojo;

import com.draleto.datamanagement.client.pojo.requests.SchemaRequestByName;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SchemaRequest extends SchemaRequestByName {

	public SchemaRequest() {
	}

	public SchemaRequest(String schemaName, String schemaVersion) {
		super(schemaName, schemaVersion);
	}
}
