/*
 * A PlatformException for entity schema validation failures; once it is given an entity name, its
 * message is prefixed with that name.
 */
package com.draleto.datamanagement.entities;

import com.draleto.common.util.PlatformException;
import com.draleto.common.util.statuses.DataManagement;

/**
 * An entity schema that breaks a validation rule.
 */
public class EntitySchemaValidationException extends PlatformException {

	private String entityName;

	public EntitySchemaValidationException(String message) {
		super(message, DataManagement.SCHEMA_VALIDATION_ERROR);
	}

	public EntitySchemaValidationException(String message, int status) {
		super(message, status);
	}

	public EntitySchemaValidationException(String message, Throwable cause) {
		super(message, cause);
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	@Override
	public String getMessage() {
		// For example, after setEntityName("Customer") the message "bad key" reads "Entity
		// Customer: bad key"; before that call, the message is unchanged.
		return entityName == null ? super.getMessage() : "Entity " + entityName + ": " + super.getMessage();
	}
}
