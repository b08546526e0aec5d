/*
 * A TorvozaException carrying the error code, with emessage and message joined by ": " as its
 * message.
 */
package com.fenvilix.torvoza.api;

public class InsufficientPermissiosException extends TorvozaException {
	public InsufficientPermissiosException(int ecode, String emessage, String message)  {
		super(ecode, emessage + ": " + message);
	}
}
