/*
 * Base preference screen that runs the shared application state check on creation. It calls the
 * subclass hook only when the activity is not finishing after that check.
 */
package com.torvoza.android.base;

import android.os.Bundle;

import com.torvoza.android.Application;

public abstract class PreferenceActivity extends android.preference.PreferenceActivity {

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Application.validateState(this);
		
		if (!isFinishing()) {
			onCreateSpecific(savedInstanceState);
		}
	}

	protected void onCreateSpecific(Bundle savedInstanceState){
		//do nothing, just giving subclasses the option
	}
}
