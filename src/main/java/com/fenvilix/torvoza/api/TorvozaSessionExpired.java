package com.fenvilix.torvoza.api;

/**
 * Unchecked, so session accessors can throw it without declaring it.
 */
public class TorvozaSessionExpired extends RuntimeException {

	/**
	 * The session was expired, 
	 * so plase create a new session using login/connect and retry what you were trying to do
	 */

}
