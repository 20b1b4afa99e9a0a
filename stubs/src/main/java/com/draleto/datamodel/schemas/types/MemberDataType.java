// Stand-in for the maker's data model: the data types of member types.
package com.draleto.datamodel.schemas.types;

public enum MemberDataType {
	STRING, INTEGER, LONG, FLOAT, BOOLEAN, DATE, DURATION, PLATFORMENTITYID;

	public String getName() {
		return name();
	}

	/** The type with that name, case-insensitive; null for an unknown name. */
	public static MemberDataType valueByName(String name) {
		for (MemberDataType type : values()) {
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return null;
	}
}
