// Stand-in for the maker's entity repository: an identifier within a range of values, both ends included.
package com.draleto.entity.repository.api.query;

import org.apache.hadoop.hbase.util.Bytes;

public class IdentifierQueryRange extends IdentifierQuery {

	private final byte[] from;
	private final byte[] to;

	public IdentifierQueryRange(int type, byte[] from, byte[] to) {
		super(type);
		this.from = from;
		this.to = to;
	}

	@Override
	public boolean matches(byte[] stored) {
		return Bytes.compareTo(from, stored) <= 0 && Bytes.compareTo(stored, to) <= 0;
	}
}
