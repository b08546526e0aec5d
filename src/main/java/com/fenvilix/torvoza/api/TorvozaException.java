/*
 * Base checked exception of the API; the coded constructor prefixes the message, e.g. 804 and "x"
 * give "Code:804. x".
 */
package com.fenvilix.torvoza.api;

public class TorvozaException extends Exception {
	
	private int code;

	public TorvozaException(String message) {
		super(message);
	}
	
	public TorvozaException(int ecode, String message) {
		super("Code:" + ecode + ". " + message);
		this.code = ecode;
	}
	
}
