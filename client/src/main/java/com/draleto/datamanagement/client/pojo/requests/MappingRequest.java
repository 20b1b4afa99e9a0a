/*
 * Names a raw schema and an entity schema, each by name and version, as a JAXB-bindable,
 * serializable request bean. The four strings travel together. The class keeps the raw pair and
 * the entity pair in separate fields and never combines or checks them.
 */
package com.draleto.datamanagement.client.pojo.requests;

import com.draleto.datamanagement.client.pojo.entity.requests.Request;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class used to represent Mapping request
 */
@XmlRootElement
public class MappingRequest extends Request implements Serializable {

	private String rawSchemaName;
	private String rawSchemaVersion;
	private String entitySchemaName;
	private String entitySchemaVersion;

	/**
	 * The argument order is raw name, raw version, entity name, entity version. All four are
	 * Strings, so swapping two of them still compiles without error.
	 */
	public MappingRequest(String rawSchemaName, String rawSchemaVersion, String entitySchemaName,
						  String entitySchemaVersion) {
		this.rawSchemaName = rawSchemaName;
		this.rawSchemaVersion = rawSchemaVersion;
		this.entitySchemaName = entitySchemaName;
		this.entitySchemaVersion = entitySchemaVersion;
	}

	/**
	 * Forwards isNewDataModel to the Request superclass before storing the same four values.
	 */
	public MappingRequest(String rawSchemaName, String rawSchemaVersion, String entitySchemaName,
						  String entitySchemaVersion, Boolean isNewDataModel) {
		super(isNewDataModel);
		this.rawSchemaName = rawSchemaName;
		this.rawSchemaVersion = rawSchemaVersion;
		this.entitySchemaName = entitySchemaName;
		this.entitySchemaVersion = entitySchemaVersion;
	}

	/**
	 * JAXB needs this constructor to create the bean before it sets the fields.
	 */
	public MappingRequest(){}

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

	public String getEntitySchemaName() {
		return entitySchemaName;
	}

	public void setEntitySchemaName(String entitySchemaName) {
		this.entitySchemaName = entitySchemaName;
	}

	public String getEntitySchemaVersion() {
		return entitySchemaVersion;
	}

	public void setEntitySchemaVersion(String entitySchemaVersion) {
		this.entitySchemaVersion = entitySchemaVersion;
	}
}
