package com.draleto.datamanagement.client.pojo.requests;

import com.draleto.datamanagement.client.pojo.entity.requests.Request;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * An enum request: the enum's name, or the XML of an enum to add.
 */
@XmlRootElement
public class EnumRequest extends Request implements Serializable {

	/**
	 * Holds either an enum name or enum XML, depending on the endpoint. Nothing in this class
	 * tells the two apart.
	 */
	private String value;

	public EnumRequest() {
	}

	public EnumRequest(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
