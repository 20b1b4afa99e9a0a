// Stand-in for the maker's entity repository: an identifier equal to a value.
package com.draleto.entity.repository.api.query;

import java.util.Arrays;

public class IdentifierQueryEquals extends IdentifierQuery {

	private final byte[] value;

	public IdentifierQueryEquals(int type, byte[] value) {
		super(type);
		this.value = value;
	}

	@Override
	public boolean matches(byte[] stored) {
		return Arrays.equals(value, stored);
	}
}
