/*
 * Puts the inherited StopSharingAction run behind a yes/no dialog that shows the file's name. Only
 * the positive button runs the inherited action. The negative button has no listener, so it just
 * closes the dialog and the link stays shared.
 */
package com.torvoza.android.sharing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvilix.torvoza.api.OwnerFile;
import com.torvoza.android.R;

/**
 * Asks for confirmation first; the public link is stopped only if the user answers yes.
 */
public class StopSharingConfirmation extends StopSharingAction {

  public StopSharingConfirmation(Context context, OwnerFile file) {
    super(context, file);
  }

  @Override
  public void run() {
    // The AlertDialog(Context) constructor is protected, so an empty anonymous subclass is used to
    // call it from here.
    AlertDialog alertDialog = new AlertDialog(context) { };
    alertDialog.setMessage(context.getString(R.string.sharing_stop_confirmation, file.getName()));
    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.yes),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // The qualified super call runs StopSharingAction's run, not this override, which
            // would only open the dialog again.
            StopSharingConfirmation.super.run();
          }
        });
    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.no),
        (DialogInterface.OnClickListener) null);

    alertDialog.show();
  }
}
