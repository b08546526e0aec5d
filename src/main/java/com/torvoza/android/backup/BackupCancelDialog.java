/*
 * An activity without its own layout that only shows a dialog asking whether to stop the current
 * upload. Closing that dialog in any way finishes the activity. Its nested Intent type launches
 * it, and getIntent() rewraps whatever intent started it in that type.
 */
package com.torvoza.android.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.torvoza.android.R;

public class BackupCancelDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog alertDialog = createDialog();
        alertDialog.show();
    }

    private AlertDialog createDialog() {
        // Both buttons dismiss the dialog after their handler runs, so overriding dismiss() makes
        // either one close the hosting activity too.
        AlertDialog alertDialog = new AlertDialog(this) {

            @Override
            public void dismiss() {
                super.dismiss();
                BackupCancelDialog.this.finish();
            }

        };
        // The back key cannot close it, so the user has to choose one of the two buttons.
        alertDialog.setCancelable(false);
        alertDialog.setIcon(R.drawable.alert_dialog_icon);
        alertDialog.setTitle(R.string.stop_upload_title);
        alertDialog.setMessage(getText(R.string.stop_upload_message));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getText(R.string.stop),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reaches the service through its async control and cancels the running
                        // backuper.
                        BackupService.getAsyncBackupControl().stop();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getText(R.string.dismiss),
                (DialogInterface.OnClickListener) null);
        return alertDialog;
    }

    public static class Intent extends android.content.Intent {

        /**
         * Copy constructor used only by getIntent() to rewrap a plain launching intent.
         */
        private Intent(android.content.Intent intent) {
            super(intent);
        }

        public Intent(Context context) {
            super(context, BackupCancelDialog.class);
        }
    }

    @Override
    public Intent getIntent() {
        // wrap the launching intent in this activity's own Intent type
        if (!(super.getIntent() instanceof Intent)) {
            setIntent(new Intent(super.getIntent()));
        }
        return (Intent) super.getIntent();
    }

}
