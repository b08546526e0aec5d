/*
 * Activity that finishes as soon as it is created, with a nested Intent type that targets it
 * directly.
 */
package com.torvoza.android.base;

import android.content.Context;
import android.os.Bundle;

public class EmptyActivty extends android.app.Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	public static class Intent extends android.content.Intent {
				
		public Intent(Context packageContext) {
			super(packageContext, EmptyActivty.class);
		}
	}

}
