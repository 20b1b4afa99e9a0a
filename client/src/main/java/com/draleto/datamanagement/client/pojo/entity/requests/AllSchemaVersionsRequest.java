/*
 * Names one entity schema so its versions can be requested, with the optional data model flag
 * inherited from Request.
 */
package com.draleto.datamanagement.client.pojo.entity.requests;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AllSchemaVersionsRequest extends Request implements Serializable {
	private String entitySchemaName;

	/**
	 * The flag from Request stays null with this constructor.
	 */
	public AllSchemaVersionsRequest(String entitySchemaName) {
		this.entitySchemaName = entitySchemaName;
	}

	public AllSchemaVersionsRequest(String entitySchemaName, Boolean isNewDataModel) {
		super(isNewDataModel);
		this.entitySchemaName = entitySchemaName;
	}

	/**
	 * Empty constructor for frameworks that build the object first and fill it through setters.
	 */
	public AllSchemaVersionsRequest() {
	}

	public String getEntitySchemaName() {
		return entitySchemaName;
	}

	public void setEntitySchemaName(String entitySchemaName) {
		this.entitySchemaName = entitySchemaName;
	}
}
