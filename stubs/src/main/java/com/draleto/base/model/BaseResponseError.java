// Stand-in for the maker's response error of the transport: the error code.
package com.draleto.base.model;

import java.io.Serializable;

public class BaseResponseError implements Serializable {

	private final int errorCode;

	public BaseResponseError(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
