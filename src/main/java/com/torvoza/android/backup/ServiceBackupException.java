/*
 * Checked exception that always carries the same fixed message about a missing file service for
 * backup.
 */
package com.torvoza.android.backup;

@SuppressWarnings("serial")
public class ServiceBackupException extends Exception {

	private final static String MESSAGE = "Error finding file service for backup";
	
	public ServiceBackupException() {
		super(MESSAGE);
	}	
	
}
