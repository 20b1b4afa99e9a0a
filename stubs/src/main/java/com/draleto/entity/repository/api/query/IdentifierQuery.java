// Stand-in for the maker's entity repository: a condition on one identifier of an entity.
package com.draleto.entity.repository.api.query;

public abstract class IdentifierQuery {

	private final int type;

	protected IdentifierQuery(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/** Whether a stored identifier value of this type meets the condition. */
	public abstract boolean matches(byte[] value);
}
