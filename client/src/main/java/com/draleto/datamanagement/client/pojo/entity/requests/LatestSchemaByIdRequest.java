/*
 * Carries a single short schema id, with no version field, plus the inherited data model flag.
 */
package com.draleto.datamanagement.client.pojo.entity.requests;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class LatestSchemaByIdRequest extends Request implements Serializable {
	private short schemaId;


	/**
	 * Leaves schemaId at zero and the flag null.
	 */
	public LatestSchemaByIdRequest() {
	}

	public LatestSchemaByIdRequest(short schemaId) {
		this.schemaId = schemaId;
	}

	public LatestSchemaByIdRequest(short schemaId, Boolean isNewDataModel) {
		super(isNewDataModel);
		this.schemaId = schemaId;
	}

	public short getSchemaId() {
		return schemaId;
	}

	public void setSchemaId(short schemaId) {
		this.schemaId = schemaId;
	}
}
