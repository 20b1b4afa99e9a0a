/*
 * Returns several EntitySchema objects in a set. Duplicates are decided by EntitySchema equality,
 * and the stored set is the caller's own instance, not a copy.
 */
package com.draleto.datamanagement.client.pojo.entity.responses;

import com.draleto.datamodel.schemas.EntitySchema;

import java.io.Serializable;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class EntitySchemasResponse implements Serializable {

	private Set<EntitySchema> entitySchemas;

	public EntitySchemasResponse(Set<EntitySchema> entitySchemas) {
		
		this.entitySchemas = entitySchemas;
		
	}

	/**
	 * Needed by JAXB; leaves entitySchemas null until the setter runs.
	 */
	public EntitySchemasResponse() {
	}

	public Set<EntitySchema> getEntitySchemas() {
		return entitySchemas;
	}

	public void setEntitySchemas(Set<EntitySchema> entitySchemas) {
		this.entitySchemas = entitySchemas;
	}

}
