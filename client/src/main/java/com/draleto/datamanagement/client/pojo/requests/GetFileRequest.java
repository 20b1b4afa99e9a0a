/*
 * Describes a get-file query as a JAXB-bindable, serializable bean: a schema name, a creation-date
 * window given by two Long values, and two strings that hold dynamic-parameter filters, one exact
 * and one range. The bean only carries these values. The filter strings are stored exactly as
 * given, with no parsing, and the class never compares the from value with the to value.
 */
package com.draleto.datamanagement.client.pojo.requests;

import com.draleto.datamanagement.client.pojo.entity.requests.Request;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class used to represent GetFile request
 */
@XmlRootElement
public class GetFileRequest extends Request implements Serializable {

	private String schemaName;
	/**
	 * Both bounds are boxed Long, so either can be left null by the caller, or by JAXB when the
	 * element is absent.
	 */
	private Long fromCreationDate;
	private Long toCreationDate;
	private String dynamicParamsExact;
	private String dynamicParamsRange;

	public GetFileRequest(){}

	public GetFileRequest(String schemaName, Long fromCreationDate, Long toCreationDate,
						  String dynamicParamsExact, String dynamicParamsRange) {
		this.schemaName = schemaName;
		this.fromCreationDate = fromCreationDate;
		this.toCreationDate = toCreationDate;
		this.dynamicParamsExact = dynamicParamsExact;
		this.dynamicParamsRange = dynamicParamsRange;
	}

	/**
	 * Adds isNewDataModel, which is forwarded to the Request superclass. The five-argument form
	 * uses Request's no-argument constructor.
	 */
	public GetFileRequest(String schemaName, Long fromCreationDate, Long toCreationDate, String dynamicParamsExact,
						  String dynamicParamsRange, Boolean isNewDataModel) {
		super(isNewDataModel);
		this.schemaName = schemaName;
		this.fromCreationDate = fromCreationDate;
		this.toCreationDate = toCreationDate;
		this.dynamicParamsExact = dynamicParamsExact;
		this.dynamicParamsRange = dynamicParamsRange;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public Long getFromCreationDate() {
		return fromCreationDate;
	}

	public void setFromCreationDate(Long fromCreationDate) {
		this.fromCreationDate = fromCreationDate;
	}

	public Long getToCreationDate() {
		return toCreationDate;
	}

	public void setToCreationDate(Long toCreationDate) {
		this.toCreationDate = toCreationDate;
	}

	public String getDynamicParamsExact() {
		return dynamicParamsExact;
	}

	public void setDynamicParamsExact(String dynamicParamsExact) {
		this.dynamicParamsExact = dynamicParamsExact;
	}

	public String getDynamicParamsRange() {
		return dynamicParamsRange;
	}

	public void setDynamicParamsRange(String dynamicParamsRange) {
		this.dynamicParamsRange = dynamicParamsRange;
	}
}
