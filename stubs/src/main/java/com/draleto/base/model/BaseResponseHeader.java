// Stand-in for the maker's response header of the transport: success, a status (the failure's message) and the error, if any.
package com.draleto.base.model;

import java.io.Serializable;

public class BaseResponseHeader implements Serializable {

	private final boolean success;
	private final String status;
	private final BaseResponseError error;

	public BaseResponseHeader(boolean success, String status, BaseResponseError error) {
		this.success = success;
		this.status = status;
		this.error = error;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getStatus() {
		return status;
	}

	public BaseResponseError getError() {
		return error;
	}
}
