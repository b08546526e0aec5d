package com.torvoza.android.base;

import android.content.Intent;

import com.torvoza.android.util.AsyncAction;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This is what you subclass if you want to run an activity and have a callback
 * with the result when the activity returns
 *
 * @param <T>
 */
public abstract class ActivityResultHandler<T> extends AsyncAction<T> {
	
	/**
	 * Request codes count up from 1001, one new code per run.
	 */
	private static AtomicInteger requestCodeGen = null;
	private static int generateRequestCode(){
		if(requestCodeGen == null){
			requestCodeGen = new AtomicInteger(1001);
		}
		return requestCodeGen.getAndAdd(1);
	}

	private Activity activity;
	
	public ActivityResultHandler(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * The handler is registered before the activity starts, so the result can be routed back by
	 * its code.
	 */
	@Override
	public void run(){
		int requestCode = generateRequestCode();
		activity.putActivityResultHandler(requestCode, this);
	
		activity.startActivityForResult(createIntent(), requestCode);
	}

	/**
	 * Unregisters first, so each handler gets at most one result.
	 */
	final void onActivityResult(int requestCode, int resultCode, Intent data){
		activity.removeActivityResultHandler(requestCode);
		onActivityResult(resultCode, data);
	}
	
	/**
	 * Only RESULT_OK reaches onResult. Cancels and other codes are dropped. convert gives null
	 * unless it is overridden.
	 */
	protected void onActivityResult(int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			T result = convert(data);
			onResult(result);
		}
	}
	protected abstract Intent createIntent();
	protected T convert(Intent data){
		return null;
	}
}
