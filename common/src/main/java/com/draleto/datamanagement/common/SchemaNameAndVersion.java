/*
 * Identifies a schema by name and version, with value equality over both fields and a text form
 * such as Person:1.0.0.0.
 */
package com.draleto.datamanagement.common;

import java.io.Serializable;
import java.util.Objects;

public class SchemaNameAndVersion implements Serializable {

	private String name;
	private String version;

	public SchemaNameAndVersion() {
	}

	public SchemaNameAndVersion(String name, String version) {
		this.name = name;
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {return true;}
		// Comparing classes instead of using instanceof means a plain instance never equals a
		// subclass instance, so equality stays symmetric when a subclass adds fields such as a
		// group.
		if (o == null || getClass() != o.getClass()) {return false;}
		SchemaNameAndVersion that = (SchemaNameAndVersion) o;
		return Objects.equals(name, that.name) && Objects.equals(version, that.version);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, version);
	}

	@Override
	public String toString() {
		return name + ":" + version;
	}
}
