/*
 * A TorvozaException keeping the error code, with message emessage + ": " + message.
 */
package com.fenvilix.torvoza.api;

public class NotAuthorizedException extends TorvozaException {
	public NotAuthorizedException(int ecode, String emessage, String message)  {
		super(ecode, emessage + ": " + message);
	}
}
