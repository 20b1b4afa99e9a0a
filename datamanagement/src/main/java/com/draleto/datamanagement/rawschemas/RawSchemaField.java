/*
 * Holds one raw schema field's name, type and nullability; the constructor takes nullability as
 * text and stores it as a boolean.
 */
package com.draleto.datamanagement.rawschemas;

/**
 * Class RawSchemaField:
 * keeps the raw schema field data, such as name,
 * type, nullable etc
 *
 */
public class RawSchemaField {

	private String fieldName;
	private String fieldType;
	private boolean fieldNullable;

	public RawSchemaField(String fieldName, String fieldType, String fieldNullable) {

		this.fieldName = fieldName;
		this.fieldType = fieldType;
		// Only the exact, case-sensitive string "true" sets nullable; "TRUE" or "yes" give false,
		// and a null argument throws NullPointerException here.
		if (fieldNullable.equals("true")) {
			this.fieldNullable = true;
		} else {
			this.fieldNullable = false;
		}
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public boolean isFieldNullable() {
		return fieldNullable;
	}

	public void setFieldNullable(boolean fieldNullable) {
		this.fieldNullable = fieldNullable;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

}
