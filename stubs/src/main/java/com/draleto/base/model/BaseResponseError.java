// Stand-in for the maker's response error of the transport: the error code and its message.
package com.draleto.base.model;

import java.io.Serializable;

public class BaseResponseError implements Serializable {

	private final int errorCode;
	private final String errorMessage;

	public BaseResponseError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
