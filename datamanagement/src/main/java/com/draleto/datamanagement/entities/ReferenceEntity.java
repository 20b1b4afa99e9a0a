package com.draleto.datamanagement.entities;

/**
 * A reference from an entity member to a member (field) of another entity.
 */
public class ReferenceEntity {

	/**
	 * Fixed at construction; there are no setters.
	 */
	private final String entityName;
	private final String entityField;
	private final String entityVersion;

	public ReferenceEntity(String entityName, String entityField, String entityVersion) {
		this.entityName = entityName;
		this.entityField = entityField;
		this.entityVersion = entityVersion;
	}

	public String getEntityName() {
		return entityName;
	}

	public String getEntityField() {
		return entityField;
	}

	public String getEntityVersion() {
		return entityVersion;
	}
}
