// Stand-in for the maker's entity repository: a stored entity found by a query.
package com.draleto.entity.repository.api.result;

import com.draleto.entity.common.beans.PlatformEntityId;

public class EntityResult {

	private final PlatformEntityId id;
	private final String entityData;

	public EntityResult(PlatformEntityId id, String entityData) {
		this.id = id;
		this.entityData = entityData;
	}

	public PlatformEntityId getId() { return id; }
	public String getEntityData() { return entityData; }
}
