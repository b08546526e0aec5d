/*
 * A TorvozaException built either from a single message or from an error code plus emessage and
 * message joined by ": ".
 */
package com.fenvilix.torvoza.api;

public class NoSuchServiceException extends TorvozaException {
	public NoSuchServiceException(String message) {
		super(message);
	}
	public NoSuchServiceException(int ecode, String emessage, String message)  {
		super(ecode, emessage + ": " + message);
	}
}
