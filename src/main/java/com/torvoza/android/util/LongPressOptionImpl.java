/*
 * Holds a long-press option's three resource ids and its action exactly as given to the
 * constructor and returns them unchanged. The fields are protected, so subclasses can change them
 * after construction.
 */
package com.torvoza.android.util;

public class LongPressOptionImpl implements LongPressOption {

	protected int textRes;
	
	protected int explanationRes;
	
	protected int imageRes;
	
	protected Runnable runner;
	
	public LongPressOptionImpl(int textRes, int explanationRes, int imageRes, Runnable runner){
		this.textRes = textRes;
		this.explanationRes = explanationRes;
		this.imageRes = imageRes;
		this.runner = runner;
	}
	
	@Override
	public int getTextRes() {
		return this.textRes;
	}

	@Override
	public int getExplanationRes() {
		return this.explanationRes;
	}

	@Override
	public int getImageRes() {
		return this.imageRes;
	}

	@Override
	public Runnable getRunner() {
		return this.runner;
	}

}
