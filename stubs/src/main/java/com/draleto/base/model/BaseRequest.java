// Stand-in for the maker's request envelope of the transport: a header and the body.
package com.draleto.base.model;

import java.io.Serializable;

public class BaseRequest<T extends Serializable> implements Serializable {

	private final BaseRequestHeader baseRequestHeader;
	private final T baseRequestBody;

	public BaseRequest(BaseRequestHeader baseRequestHeader, T baseRequestBody) {
		this.baseRequestHeader = baseRequestHeader;
		this.baseRequestBody = baseRequestBody;
	}

	public BaseRequestHeader getBaseRequestHeader() {
		return baseRequestHeader;
	}

	public T getBaseRequestBody() {
		return baseRequestBody;
	}
}
