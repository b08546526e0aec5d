/*
 * Asks for a yes/no confirmation that names the album before removing the user from its share.
 * Only the positive button reaches the inherited run, which shows progress and starts the
 * background removal; the negative button just closes the dialog.
 */
package com.torvoza.android.sharing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvilix.torvoza.api.Album;
import com.torvoza.android.R;

public class RemoveMeFromShareConfirmation extends RemoveMeFromShare {

  public RemoveMeFromShareConfirmation(Album album, Context context) {
    super(album, context);
  }

  @Override
  public void run() {
    AlertDialog alertDialog = new AlertDialog(context) { };
    alertDialog.setMessage(context.getString(R.string.sharing_remove_me_confirmation, album.getName()));
    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.yes),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // Calls RemoveMeFromShare.run directly; calling this class's own run here would open
            // the confirmation again instead of removing the user.
            RemoveMeFromShareConfirmation.super.run();
          }
        });
    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.no),
        (DialogInterface.OnClickListener) null);

    alertDialog.show();
  }
}
