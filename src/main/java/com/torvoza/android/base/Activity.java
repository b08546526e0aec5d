/*
 * Base activity that runs the application state check, sets up an optional custom title bar and a
 * content layout, then hands off to subclass setup, closing with a toast if that setup throws. It
 * also routes activity results to handlers stored by request code. A handler registered through
 * putActivityResultHandler is found by the same code in onActivityResult.
 */
package com.torvoza.android.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torvoza.android.Application;
import com.torvoza.android.R;
import com.torvoza.android.general.DialogUtils;
import com.torvoza.android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class that performs common initialisation for all TORVOZA activities
 *
 */
public abstract class Activity extends android.app.Activity {
	
	/**
	 * Maps each pending request code to its handler; ActivityResultHandler removes its own entry
	 * when its result arrives.
	 */
	private Map<Integer,ActivityResultHandler<?>> activityResultHandlers = new HashMap<Integer,ActivityResultHandler<?>>();
	
	void putActivityResultHandler(int requestCode, ActivityResultHandler<?> activityResultHandler){
		// A second registration with the same code replaces the first handler and is only logged,
		// so the earlier handler never receives its result.
		ActivityResultHandler<?> anotherHandler = activityResultHandlers.put(requestCode, activityResultHandler);
		if(anotherHandler != null){
			Log.e("Found a handler registered for the same request code");
		}
	}
	public void removeActivityResultHandler(int requestCode){
		activityResultHandlers.remove(requestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		ActivityResultHandler<?> activityResultHandler = activityResultHandlers.get(requestCode);
		// Results for request codes with no registered handler are ignored.
		if(activityResultHandler != null){
			activityResultHandler.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * An override that returns null turns the custom title feature off entirely.
	 */
	protected Integer getCustomTitleLayoutId(){
		return R.layout.title;
	}
	
	protected int getContentViewLayoutId(){
		return R.layout.list_view;
	}
	
	protected void onCreateSpecific(Bundle savedInstanceState){ }
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		Application.validateState(this);
		
		// Skips all layout and subclass setup when the activity is already finishing after the
		// state check.
		if (!isFinishing()) {
			getIntent();
			Integer customTitleLayoutId = getCustomTitleLayoutId();
			if(customTitleLayoutId != null){
				// requestWindowFeature must run before setContentView and setFeatureInt after it,
				// which is why the title id is tested twice.
				requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			}
			setContentView(getContentViewLayoutId());
			if(customTitleLayoutId!= null){
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, customTitleLayoutId);
			}

			try{
				onCreateSpecific(savedInstanceState);
			}catch(Exception e){
				Log.e("", e);
				DialogUtils.showToast(this, R.string.server_error);
				finish();
			}
		}
	}
	
	/**
	 * Swaps the title image for the progress bar while refreshing. Both views must exist in the
	 * current layout, or findViewById returns null and this throws.
	 */
	protected void toggleRefreshIcon(boolean on){
		ImageView imageView = (ImageView) findViewById(R.id.title_image);
		imageView.setVisibility(on ? View.GONE : View.VISIBLE);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setVisibility(on ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public Intent getIntent(){
		return super.getIntent();
	}
}
