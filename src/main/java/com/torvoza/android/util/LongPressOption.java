/*
 * Long-press option: text, explanation and image resources plus its action.
 */
package com.torvoza.android.util;

public interface LongPressOption {

	public int getTextRes();
	
	public int getExplanationRes();
	
	public int getImageRes();
	
	public Runnable getRunner();
	
}
