/*
 * Carries the inputs of a store-file call as a JAXB-bindable, serializable bean: an HDFS file
 * path, the schema name and version string, a timestamp, a list of DynamicParams, a context ID and
 * an origin component. After the path, its fields match AddTableRequest's one for one. Values
 * arrive through a constructor or, during JAXB unmarshalling, through the no-argument constructor
 * and the setters. Nothing is validated or defaulted, so each object field may be null.
 */
package com.draleto.datamanagement.client.pojo.requests;

import com.draleto.datamanagement.client.pojo.entity.requests.Request;
import com.draleto.datamanagement.common.DynamicParams;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class used to represent StoreFile request
 */
@XmlRootElement
public class StoreFileRequest extends Request implements Serializable {

	private String hdfsFilePath;
	private String schemaName;
	private String schemaVersionStr;
	private Long timeStamp;
	private List<DynamicParams> dynamicParams;
	private String contextID;
	private String originComponent;

	public StoreFileRequest(String hdfsFilePath, String schemaName, String schemaVersionStr, Long timeStamp,
							List<DynamicParams> dynamicParams, String contextID, String originComponent) {
		this.hdfsFilePath = hdfsFilePath;
		this.schemaName = schemaName;
		this.schemaVersionStr = schemaVersionStr;
		this.timeStamp = timeStamp;
		this.dynamicParams = dynamicParams;
		this.contextID = contextID;
		this.originComponent = originComponent;
	}

	/**
	 * Forwards isNewDataModel to the Request superclass. The seven-argument form relies on
	 * Request's no-argument constructor.
	 */
	public StoreFileRequest(String hdfsFilePath, String schemaName, String schemaVersionStr, Long timeStamp,
							List<DynamicParams> dynamicParams, String contextID, String originComponent, Boolean isNewDataModel) {
		super(isNewDataModel);
		this.hdfsFilePath = hdfsFilePath;
		this.schemaName = schemaName;
		this.schemaVersionStr = schemaVersionStr;
		this.timeStamp = timeStamp;
		this.dynamicParams = dynamicParams;
		this.contextID = contextID;
		this.originComponent = originComponent;
	}



	/**
	 * JAXB needs this constructor to create the bean, and every field stays null until a setter
	 * runs.
	 */
	public StoreFileRequest(){}

	public String getHdfsFilePath() {
		return hdfsFilePath;
	}

	public void setHdfsFilePath(String hdfsFilePath) {
		this.hdfsFilePath = hdfsFilePath;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getSchemaVersionStr() {
		return schemaVersionStr;
	}

	public void setSchemaVersionStr(String schemaVersionStr) {
		this.schemaVersionStr = schemaVersionStr;
	}

	public Long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public List<DynamicParams> getDynamicParams() {
		return dynamicParams;
	}

	/**
	 * Keeps the caller's list by reference, so changes made to it afterwards are visible through
	 * getDynamicParams.
	 */
	public void setDynamicParams(List<DynamicParams> dynamicParams) {
		this.dynamicParams = dynamicParams;
	}

	public String getContextID() {
		return contextID;
	}

	public void setContextID(String contextID) {
		this.contextID = contextID;
	}

	public String getOriginComponent() {
		return originComponent;
	}

	public void setOriginComponent(String originComponent) {
		this.originComponent = originComponent;
	}
}
