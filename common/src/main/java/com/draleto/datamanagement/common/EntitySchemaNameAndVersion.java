/*
 * Adds a group to a schema name and version and makes the group part of equality and hashing, so
 * the same name and version in two groups are different keys.
 */
package com.draleto.datamanagement.common;

import java.util.Objects;

public class EntitySchemaNameAndVersion extends SchemaNameAndVersion {

	private String group;

	public EntitySchemaNameAndVersion() {
	}

	public EntitySchemaNameAndVersion(String name, String version, String group) {
		super(name, version);
		this.group = group;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && Objects.equals(group, ((EntitySchemaNameAndVersion) o).group);
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + Objects.hashCode(group);
	}
}
