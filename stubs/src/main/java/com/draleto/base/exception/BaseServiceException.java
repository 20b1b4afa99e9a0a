// Stand-in for the maker's transport failure.
package com.draleto.base.exception;

public class BaseServiceException extends Exception {

	public BaseServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
