// Stand-in for the maker's response envelope of the transport: a header and the body.
package com.draleto.base.model;

import java.io.Serializable;

public class BaseResponse<T extends Serializable> implements Serializable {

	private final BaseResponseHeader baseResponseHeader;
	private final T baseResponseBody;

	public BaseResponse(BaseResponseHeader baseResponseHeader, T baseResponseBody) {
		this.baseResponseHeader = baseResponseHeader;
		this.baseResponseBody = baseResponseBody;
	}

	public BaseResponseHeader getBaseResponseHeader() {
		return baseResponseHeader;
	}

	public T getBaseResponseBody() {
		return baseResponseBody;
	}
}
