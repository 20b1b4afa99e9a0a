/*
 * Holds the name, optional version and flat flag of a DSS schema request as a JAXB-bindable,
 * serializable bean. Four constructors cover the cases with and without a version, and each of
 * those comes with or without an isNewDataModel flag passed to Request.
 */
package com.draleto.datamanagement.client.pojo.requests;

import com.draleto.datamanagement.client.pojo.entity.requests.Request;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class used to represent a DSS Schema request
 */
@XmlRootElement
public class DssSchemaRequest extends Request implements Serializable {

	private String name;
	private String version;
	private boolean flat;

	public DssSchemaRequest(String name, String version, boolean flat) {
		this.name = name;
		this.version = version;
		this.flat = flat;
	}

	public DssSchemaRequest(String name, String version, boolean flat, Boolean isNewDataModel) {
		super(isNewDataModel);
		this.name = name;
		this.version = version;
		this.flat = flat;
	}

	/**
	 * Leaves version null. The no-version constructors assign it explicitly, which matches the
	 * field's default.
	 */
	public DssSchemaRequest(String name, boolean flat) {
		this.name = name;
		this.flat = flat;
		this.version = null;
	}

	public DssSchemaRequest(String name, boolean flat, Boolean isNewDataModel) {
		super(isNewDataModel);
		this.name = name;
		this.flat = flat;
		this.version = null;
	}

	/**
	 * JAXB instantiates the bean through this constructor, and flat then starts false.
	 */
	public DssSchemaRequest(){}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isFlat() {
		return flat;
	}

	public void setFlat(boolean flat) {
		this.flat = flat;
	}
}
