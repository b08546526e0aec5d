package com.torvoza.android.util;

/**
 * Runnable that delegates to a wrapped Runnable.
 */
public class RunnableDecorator implements Runnable {
	
	private Runnable inner;
	
	public RunnableDecorator(Runnable inner) {
		this.inner = inner;
	}

	@Override
	public void run() {
		this.inner.run();
	}

}
