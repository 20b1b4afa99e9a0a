// Stand-in for the maker's entity repository: the entities of a type that meet all the identifier conditions.
package com.draleto.entity.repository.api.query;

import java.util.List;

public class EntityQuery {

	private final int entityType;
	private final List<IdentifierQuery> identifierQueries;

	public EntityQuery(int entityType, List<IdentifierQuery> identifierQueries) {
		this.entityType = entityType;
		this.identifierQueries = identifierQueries;
	}

	public int getEntityType() { return entityType; }
	public List<IdentifierQuery> getIdentifierQueries() { return identifierQueries; }
}
