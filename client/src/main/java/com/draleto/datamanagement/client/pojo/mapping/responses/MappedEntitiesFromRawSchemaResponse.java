/*
 * Returns the entities mapped from a raw schema as full EntitySchema objects, whereas
 * EntitiesForRawSchemaResponse carries only name-and-version pairs.
 */
package com.draleto.datamanagement.client.pojo.mapping.responses;

import com.draleto.datamodel.schemas.EntitySchema;

import java.io.Serializable;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MappedEntitiesFromRawSchemaResponse implements Serializable {

	private Set<EntitySchema> mappedEntitiesFromRawSchema;

	/**
	 * The set is kept by reference, so a caller that mutates it afterwards also changes the
	 * response.
	 */
	public MappedEntitiesFromRawSchemaResponse(Set<EntitySchema> mappedEntitiesFromRawSchema) {
		this.mappedEntitiesFromRawSchema = mappedEntitiesFromRawSchema;
	}

	public MappedEntitiesFromRawSchemaResponse() {
	}

	public Set<EntitySchema> getMappedEntitiesFromRawSchema() {
		return mappedEntitiesFromRawSchema;
	}

	public void setMappedEntitiesFromRawSchema(Set<EntitySchema> mappedEntitiesFromRawSchema) {
		this.mappedEntitiesFromRawSchema = mappedEntitiesFromRawSchema;
	}

}
