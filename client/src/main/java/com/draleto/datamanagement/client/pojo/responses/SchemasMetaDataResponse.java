package com.draleto.datamanagement.client.pojo.responses;

import com.draleto.datamanagement.common.EntitySchemaNameAndVersion;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The Class SchemasMetaDataResponse.
 *
 */
@XmlRootElement
public class SchemasMetaDataResponse implements Serializable{
	
	/**
	 * Held by reference as given, so the caller's list and this response share changes; null after
	 * the no-argument constructor until set.
	 */
	private List<EntitySchemaNameAndVersion> entitiesNameVersion;

	/**
	 * Instantiates a new schemas meta data response.
	 */
	public SchemasMetaDataResponse() {
	}

	/**
	 * Instantiates a new schemas meta data response.
	 *
	 * @param entitiesNameVersion the entities name and version
	 */
	public SchemasMetaDataResponse(List<EntitySchemaNameAndVersion> entitiesNameVersion) {
		// No copy or null check; an empty or null list is kept as is.
		this.entitiesNameVersion = entitiesNameVersion;
	}

	/**
	 * Gets the entities name version.
	 *
	 * @return the entities name version
	 */
	public List<EntitySchemaNameAndVersion> getEntitiesNameVersion() {
		return entitiesNameVersion;
	}

	/**
	 * Sets the entities name version.
	 *
	 * @param entitiesNameVersion the new entities name version
	 */
	public void setEntitiesNameVersion(List<EntitySchemaNameAndVersion> entitiesNameVersion) {
		this.entitiesNameVersion = entitiesNameVersion;
	}
}
