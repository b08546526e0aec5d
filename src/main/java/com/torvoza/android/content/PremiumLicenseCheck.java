/*
 * Decides asynchronously whether a file may be played, reports the answer through onResult and
 * shows a premium-license message when the file may not be played. Owner files are asked directly
 * on the calling thread. Other files are asked in a background task behind a progress dialog, and
 * the result comes back on the UI thread. Subclasses override onResult and call super to keep the
 * message.
 */
package com.torvoza.android.content;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.OwnerFile;
import com.fenvilix.torvoza.api.SharedFile;
import com.torvoza.android.R;
import com.torvoza.android.base.Activity;
import com.torvoza.android.general.DialogUtils;
import com.torvoza.android.util.AsyncAction;

public class PremiumLicenseCheck extends AsyncAction<Boolean>{

	private Activity activity;
	private AbstractFile file;
	
	public PremiumLicenseCheck(Activity activity, AbstractFile file){
		this.file = file;
		this.activity = activity;
	}
	
	@Override
	public void run() {

		if(file instanceof OwnerFile){
			// Owner files are checked synchronously, so onResult runs before run returns.
			boolean allowed = file.allowToPlay();
			onResult(allowed);
		}else{

			DialogUtils.showProgressDialog(activity, R.string.loading_data);
			new AsyncTask<Object,Object,Boolean>(){

				@Override
				protected Boolean doInBackground(Object... params) {
					// For other files allowToPlay runs off the UI thread, and onPostExecute hands
					// its answer back on the UI thread.
					return file.allowToPlay();
				}

				@Override
				protected void onPostExecute(Boolean allowed){
					DialogUtils.dismissProgressDialog();
					onResult(allowed);
				}

			}.execute();

		}

	}

	@Override
	protected void onResult(Boolean allowed) {
		// Only a false answer shows the message; a true answer leaves the next step to the
		// subclass.
		if (!allowed) {
			showPremiumMessage();
		}
	}

	private void showPremiumMessage() {
		// Owner wording is the default; shared files get their own message.
		int messageId = R.string.premium_license_required_owner;

		if (file instanceof SharedFile) {
			messageId = R.string.premium_license_required_shared;
		}

		final AlertDialog alertDialog = new AlertDialog.Builder(activity)
				.setMessage(messageId).create();

		alertDialog.setButton(
				DialogInterface.BUTTON_NEUTRAL,
				activity.getText(R.string.dismiss),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alertDialog.show();
	}


}
