// Stand-in for the maker's general status codes.
package com.draleto.common.util.statuses;

public class General {
	public static final int INTERNAL_EXCEPTION = 1;
	public static final int INVALID_PARAMS = 2;
}
