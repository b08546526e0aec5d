package com.torvoza.android.login;

/**
 * Thrown when trying to connect while no network is available
 */
public class InetNotAvailableException extends Exception{

	/**
	 * Thrown before connecting when the device has no usable network.
	 */
	public InetNotAvailableException() {
		super("Internet not available");
	}
	
}
