/*
 * Pairs an enum's name with a value, both plain strings. The no-argument constructor leaves them
 * null for setters or XML binding to fill in.
 */
package com.draleto.datamanagement.client.pojo.requests;

import com.draleto.datamanagement.client.pojo.entity.requests.Request;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class GetEnumNameRequest extends Request implements Serializable {

	private String enumName;
	private String value;

	public GetEnumNameRequest() {
	}

	public GetEnumNameRequest(String enumName, String value) {
		this.enumName = enumName;
		this.value = value;
	}

	public String getEnumName() {
		return enumName;
	}

	public void setEnumName(String enumName) {
		this.enumName = enumName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
