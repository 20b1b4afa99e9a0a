// Stand-in for the maker's PlatformException (com.draleto platform library): an exception carrying a status code.
package com.draleto.common.util;

import com.draleto.common.util.statuses.General;

public class PlatformException extends Exception {

	private final int status;

	public PlatformException(String message) {
		this(message, (Throwable) null);
	}

	public PlatformException(int status) {
		this("Status " + status, status);
	}

	public PlatformException(String message, int status) {
		super(message);
		this.status = status;
	}

	/** The status of a PlatformException cause is kept; any other cause gives an internal exception. */
	public PlatformException(String message, Throwable cause) {
		this(message, cause, cause instanceof PlatformException ? ((PlatformException) cause).getStatus() : General.INTERNAL_EXCEPTION);
	}

	public PlatformException(String message, Throwable cause, int status) {
		super(message, cause);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
