/*
 * Carries the server error code, with the error text and the detail message joined by ": ".
 */
package com.fenvilix.torvoza.api.exception;

import com.fenvilix.torvoza.api.TorvozaException;

public class EmailNotValidatedException extends TorvozaException {
	public EmailNotValidatedException(int ecode, String emessage, String message)  {
		super(ecode, emessage + ": " + message);
	}
}
