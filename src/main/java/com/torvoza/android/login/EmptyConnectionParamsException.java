/*
 * Thrown by ConnectionUtils.connect when there is neither a stored valtoken nor a password.
 */
package com.torvoza.android.login;

public class EmptyConnectionParamsException extends Exception {

	public EmptyConnectionParamsException() {
		super("No valtoken exists and no password was passed");
	}
	
}
