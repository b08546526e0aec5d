/*
 * Shows a confirmation dialog for stopping one running download; the activity has no screen of its
 * own beyond that dialog. The file to stop travels as an extra in the launching intent. getIntent
 * rewraps whatever intent the system delivered into the nested Intent subclass so that getFile can
 * read that extra. Pressing Stop asks the download control to cancel that file, and any dismissal
 * of the dialog also finishes the activity.
 */
package com.torvoza.android.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.torvoza.android.R;

import java.io.File;

public class DownloadCancelDialog extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog alertDialog = createDialog();
        alertDialog.show();
    }

    private AlertDialog createDialog() {
        // dismiss is overridden so that closing the dialog with either button also finishes the
        // activity instead of leaving it open with nothing shown.
        final AlertDialog alertDialog = new AlertDialog(this) {
            @Override
            public void dismiss() {
                super.dismiss();
                finish();
            }
        };
        // Not cancelable, so the back key cannot close the dialog; the user has to pick Stop or
        // dismiss.
        alertDialog.setCancelable(false);
        alertDialog.setIcon(R.drawable.alert_dialog_icon);
        alertDialog.setTitle("Stop download");
        alertDialog.setMessage("Stop downloading file " + getIntent().getFile().getName() + "?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Stop", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                DownloadService.getAsyncDownloadControl().cancel(getIntent().getFile());
            }
        });
        // A null listener still lets the button close the dialog, and that close finishes the
        // activity through the overridden dismiss.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getText(R.string.dismiss),
                (DialogInterface.OnClickListener) null);
        return alertDialog;

    }

    /**
     * The system delivers a plain android.content.Intent. It is wrapped once with the private copy
     * constructor and stored with setIntent, so later calls already get the subclass and the cast
     * below succeeds.
     */
    @Override
    public DownloadCancelDialog.Intent getIntent() {
        if(!(super.getIntent() instanceof DownloadCancelDialog.Intent)) {
            setIntent(new DownloadCancelDialog.Intent(super.getIntent()));
        }
        return (DownloadCancelDialog.Intent) super.getIntent();
    }

    public static class Intent extends android.content.Intent {

        private static final String FILE = "file";
        /**
         * The copy constructor keeps every extra of the delivered intent, including the file.
         */
        private Intent(android.content.Intent intent) {
            super(intent);
        }

        /**
         * Targets this activity and stores the File as a serializable extra under FILE, which
         * getFile reads back.
         */
        public Intent(Context packageContext, File file) {
            super(packageContext, DownloadCancelDialog.class);
            putExtra(FILE, file);
        }

        public File getFile() {
            return (File) getSerializableExtra(FILE);
        }
    }
}
