/*
 * A serializable pair of a name and a string value, with a no-argument constructor and setters so
 * it can be filled one property at a time.
 */
package com.draleto.datamanagement.common;

import java.io.Serializable;

public class DynamicParams implements Serializable {

	private String name;
	private String value;

	public DynamicParams() {
	}

	public DynamicParams(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
