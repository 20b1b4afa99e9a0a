/*
 * Lists the supported data types and resolves a type name to its constant without regard to case,
 * falling back to INVALID for names that match nothing.
 */
package com.draleto.datamanagement.common;

public enum DataManagementDataTypes {
	INVALID, DECIMAL, INT, BOOLEAN, LONG, DATETIME, DURATION, PLATFORM_ENTITY_ID("PlatformEntityID"), STRING, INTEGER, DATE, FLOAT;
	String entityType;

	DataManagementDataTypes(String s) {
		this.entityType = s;
	}

	DataManagementDataTypes() {
		this.entityType = this.toString();
	}

	/**
	 * Scans the values in declaration order. PLATFORM_ENTITY_ID matches "PlatformEntityID" and
	 * every other constant matches its own name, while a null type matches nothing and returns
	 * INVALID.
	 */
	public static DataManagementDataTypes lookup(String type) {
		for (DataManagementDataTypes val : DataManagementDataTypes.values()) {
			if (val.entityType.equalsIgnoreCase(type)) {
				return val;
			}
		}
		return INVALID;
	}
}
