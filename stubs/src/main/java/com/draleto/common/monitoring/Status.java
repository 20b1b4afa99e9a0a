// Stand-in for the maker's monitoring status (plain stand-in: records are only logged).
package com.draleto.common.monitoring;

public enum Status {
	SUCCESS, FAILURE
}
