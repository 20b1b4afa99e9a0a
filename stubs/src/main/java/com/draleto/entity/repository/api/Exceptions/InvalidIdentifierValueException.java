// Stand-in for the maker's entity repository: an identifier value that cannot be stored or queried.
package com.draleto.entity.repository.api.Exceptions;

import com.draleto.common.util.PlatformException;

public class InvalidIdentifierValueException extends PlatformException {

	public InvalidIdentifierValueException(String message) {
		super(message);
	}
}
