// Stand-in for the maker's entity repository: an identifier of an entity to store (its type, value and uniqueness).
package com.draleto.entity.repository.api.store;

public class IdentifierStore {

	private final int type;
	private final byte[] value;
	private final boolean unique;

	public IdentifierStore(int type, byte[] value, boolean unique) {
		this.type = type;
		this.value = value;
		this.unique = unique;
	}

	public int getType() { return type; }
	public byte[] getValue() { return value; }
	public boolean isUnique() { return unique; }
}
