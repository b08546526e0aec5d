/*
 * Runs as a bare activity whose only job is a confirmation dialog for stopping one file's upload.
 * The file comes from the nested Intent type, which wraps whatever intent started the activity.
 * Choosing stop passes that file to the upload control's cancel, and any dismissal of the dialog
 * also finishes the activity.
 */
package com.torvoza.android.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.torvoza.android.R;

import java.io.File;

/**
 * Dialog which asks the user if he really wants to cancel the upload.
 */
public class UploadCancelDialog extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AlertDialog alertDialog = createDialog();
		alertDialog.show();
	}

	private AlertDialog createDialog() {
		// Overriding dismiss ties the activity's lifetime to the dialog, so no empty activity is
		// left behind after either button.
		AlertDialog alertDialog = new AlertDialog(this) {

			@Override
			public void dismiss() {
				super.dismiss();
				UploadCancelDialog.this.finish();
			}

		};
		// Back cannot close the dialog, so the user must pick a button.
		alertDialog.setCancelable(false);
		alertDialog.setIcon(R.drawable.alert_dialog_icon);
		alertDialog.setTitle(R.string.stop_upload_title);
		alertDialog.setMessage(getString(R.string.stop_upload_file, getIntent().getFile().getName()));
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.stop), cancelUpload);
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.dismiss),
				(DialogInterface.OnClickListener) null);
		return alertDialog;
	}

	private DialogInterface.OnClickListener cancelUpload = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			UploadService.getAsyncUploadControl().cancel(getIntent().getFile());
		}
	};

	@Override
	public Intent getIntent() {
		// The system supplies a plain Intent; it is wrapped once and stored, so later calls and
		// getFile read the same extras.
		if (!(super.getIntent() instanceof Intent)) {
			setIntent(new Intent(super.getIntent()));
		}
		return (Intent) super.getIntent();
	}

	public static class Intent extends android.content.Intent {

		private Intent(android.content.Intent intent) {
			super(intent);
		}

		public Intent(Context packageContext, File file) {
			super(packageContext, UploadCancelDialog.class);
			// The File travels as a Serializable extra, and getFile casts it back, giving null if
			// the extra is absent.
			putExtra(FILE, file);
		}

		public File getFile() {
			return (File) getSerializableExtra(FILE);
		}

		private static final String FILE = "file";
	}
}
