// Stand-in for the maker's entity repository: a stored entity found by a query.
package com.draleto.entity.repository.api.result;

public class EntityResult {

	private final String entityData;

	public EntityResult(String entityData) {
		this.entityData = entityData;
	}

	public String getEntityData() { return entityData; }
}
