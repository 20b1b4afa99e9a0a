// Stand-in for the maker's data model: how a member type takes reference data.
package com.draleto.datamodel.schemas.types;

public enum RefDataMode {
	LOOKUP, ENRICH;

	/** The mode with that name, case-insensitive; null for an empty or unknown name. */
	public static RefDataMode valueByName(String name) {
		for (RefDataMode mode : values()) {
			if (mode.name().equalsIgnoreCase(name)) {
				return mode;
			}
		}
		return null;
	}
}
