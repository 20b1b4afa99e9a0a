// Stand-in for the maker's entity repository: the id of a stored entity, written "<entity type>:<number>".
package com.draleto.entity.common.beans;

import java.io.Serializable;

public class PlatformEntityId implements Serializable {

	private final int entityType;
	private final long id;

	public PlatformEntityId(int entityType, long id) {
		this.entityType = entityType;
		this.id = id;
	}

	public static boolean isValid(String value) {
		String[] parts = value.split(":");
		try {
			return parts.length == 2 && Integer.parseInt(parts[0]) >= 0 && Long.parseLong(parts[1]) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public String toString() {
		return entityType + ":" + id;
	}
}
