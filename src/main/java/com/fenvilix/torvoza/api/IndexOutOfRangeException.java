/*
 * A TorvozaException that keeps the error code and sets the message to emessage + ": " + message.
 */
package com.fenvilix.torvoza.api;

public class IndexOutOfRangeException extends TorvozaException {
	public IndexOutOfRangeException(int ecode, String emessage, String message)  {
		super(ecode, emessage + ": " + message);
	}
}
