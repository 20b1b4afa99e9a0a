/*
 * Wraps the set of entity schema name-and-version pairs reported for a raw schema, in a form JAXB
 * can marshal and Java serialization can write.
 */
package com.draleto.datamanagement.client.pojo.entity.responses;

import com.draleto.datamanagement.common.EntitySchemaNameAndVersion;

import java.io.Serializable;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class EntitiesForRawSchemaResponse implements Serializable {

	private Set<EntitySchemaNameAndVersion> mappedEntitiesFromRawSchema;

	/**
	 * Stores the given set by reference, with no copy or null check. Whether two pairs count as
	 * duplicates depends on how EntitySchemaNameAndVersion defines equality.
	 */
	public EntitiesForRawSchemaResponse(Set<EntitySchemaNameAndVersion> mappedEntitiesFromRawSchema) {

		this.mappedEntitiesFromRawSchema = mappedEntitiesFromRawSchema;

	}

	public EntitiesForRawSchemaResponse() {
	}

	public Set<EntitySchemaNameAndVersion> getMappedEntitiesFromRawSchema() {
		return mappedEntitiesFromRawSchema;
	}

	public void setMappedEntitiesFromRawSchema(Set<EntitySchemaNameAndVersion> mappedEntitiesFromRawSchema) {
		this.mappedEntitiesFromRawSchema = mappedEntitiesFromRawSchema;
	}
}
