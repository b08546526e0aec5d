/*
 * Activity that only shows a non-cancelable alert built from the icon, title and message resource
 * ids in its typed Intent, and finishes itself when the alert is dismissed. getIntent rewraps the
 * platform intent into the nested Intent type so the accessors can read those extras.
 */
package com.torvoza.android.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.torvoza.android.R;

public class DialogActivity extends android.app.Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlertDialog alertDialog = createDialog(); // this is called every time the screen is rotated
		alertDialog.show();
	}

	private AlertDialog createDialog() {
		// Overriding dismiss ties the activity's lifetime to the dialog, so pressing the button
		// also closes the activity.
		AlertDialog alertDialog = new AlertDialog(this) {
			@Override
			public void dismiss() {
				super.dismiss();
				DialogActivity.this.finish();
			}
		};
		alertDialog.setCancelable(false);
		alertDialog.setIcon(getIntent().getIcon());
		alertDialog.setTitle(getIntent().getTitle());
		alertDialog.setMessage(getText(getIntent().getMessage()));
		// A null listener still dismisses the dialog on click, which triggers the overridden
		// dismiss.
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getText(R.string.dismiss), (DialogInterface.OnClickListener) null);
		return alertDialog;
	}

	@Override
	public Intent getIntent(){
		// The launching intent arrives as a plain android.content.Intent, so it is copied into the
		// subclass once and stored; later calls find the subclass and skip the copy.
		if(!(super.getIntent() instanceof Intent)){
			setIntent(new Intent(super.getIntent()));
		}
		return (Intent) super.getIntent();
	}
	
	public static class Intent extends android.content.Intent {
		private static final String MESSAGE = "message";
		private static final String TITLE_RESOURCE = "title";
		private static final String ICON_RESOURCE = "icon";

		public Intent(Context packageContext, int icon, int title, int message) {
			super(packageContext, DialogActivity.class);
			putExtra(ICON_RESOURCE, icon);
			putExtra(TITLE_RESOURCE, title);
			putExtra(MESSAGE, message);
		}

		public int getIcon() {
			return getIntExtra(ICON_RESOURCE, R.drawable.torvoza);
		}

		public int getTitle() {
			return getIntExtra(TITLE_RESOURCE, R.string.app_name);
		}
		
		public int getMessage(){
			// A missing message falls back to the app name string, the same default the title
			// uses.
			return getIntExtra(MESSAGE, R.string.app_name);
		}

		private Intent(android.content.Intent intent){
			super(intent);
		}
	}

}
