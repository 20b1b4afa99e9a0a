// Stand-in for the maker's entity repository: an entity to store, its data and its identifiers.
package com.draleto.entity.repository.api.store;

import java.util.List;

public class EntityStore {

	private final int entityType;
	private final String entityData;
	private final List<IdentifierStore> identifiers;

	public EntityStore(int entityType, String entityData, List<IdentifierStore> identifiers) {
		this.entityType = entityType;
		this.entityData = entityData;
		this.identifiers = identifiers;
	}

	public int getEntityType() { return entityType; }
	public String getEntityData() { return entityData; }
	public List<IdentifierStore> getIdentifiers() { return identifiers; }
}
