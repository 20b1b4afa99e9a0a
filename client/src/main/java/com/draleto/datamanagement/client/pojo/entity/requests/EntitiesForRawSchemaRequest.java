/*
 * Identifies a raw schema by name and version so the entities tied to it can be requested, with
 * the optional data model flag from Request.
 */
package com.draleto.datamanagement.client.pojo.entity.requests;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class EntitiesForRawSchemaRequest extends Request implements Serializable {
	private String rawSchemaName;
	private String rawSchemaVersion;

	/**
	 * All fields start null; used by frameworks that create the object and then call the setters.
	 */
	public EntitiesForRawSchemaRequest() {
	}

	/**
	 * The inherited flag stays null; only the three-argument form sets it.
	 */
	public EntitiesForRawSchemaRequest(String rawSchemaName, String rawSchemaVersion) {
		this.rawSchemaName = rawSchemaName;
		this.rawSchemaVersion = rawSchemaVersion;
	}

	public EntitiesForRawSchemaRequest(String rawSchemaName, String rawSchemaVersion, Boolean isNewDataModel) {
		super(isNewDataModel);
		this.rawSchemaName = rawSchemaName;
		this.rawSchemaVersion = rawSchemaVersion;
	}

	public String getRawSchemaName() {
		return rawSchemaName;
	}

	public void setRawSchemaName(String rawSchemaName) {
		this.rawSchemaName = rawSchemaName;
	}

	public String getRawSchemaVersion() {
		return rawSchemaVersion;
	}

	public void setRawSchemaVersion(String rawSchemaVersion) {
		this.rawSchemaVersion = rawSchemaVersion;
	}
}
