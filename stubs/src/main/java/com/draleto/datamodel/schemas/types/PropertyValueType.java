// Stand-in for the maker's data model: the value types of an entity schema's dynamic properties.
package com.draleto.datamodel.schemas.types;

public enum PropertyValueType {
	STRING, INTEGER, LONG, FLOAT, BOOLEAN, DATE;

	public String getName() {
		return name().toLowerCase();
	}

	/** The type with that name, case-insensitive; null for an unknown name. */
	public static PropertyValueType valueByName(String name) {
		for (PropertyValueType type : values()) {
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return null;
	}
}
