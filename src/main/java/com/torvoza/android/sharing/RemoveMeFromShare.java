/*
 * Removes the current user from an album's share on a background task. run shows a progress dialog
 * before starting the task. doInBackground calls removeMe and turns any exception into false.
 * onResult dismisses the dialog and shows a toast with the outcome.
 */
package com.torvoza.android.sharing;

import android.content.Context;

import com.fenvilix.torvoza.api.Album;
import com.torvoza.android.R;
import com.torvoza.android.general.DialogUtils;
import com.torvoza.android.util.AsyncTaskAction;
import com.torvoza.android.util.Log;

public class RemoveMeFromShare extends AsyncTaskAction<Boolean> {
  /**
   * Protected so the confirmation subclass can name the album in its prompt and show the dialog in
   * the same context.
   */
  protected Album album;
  protected Context context;

  public RemoveMeFromShare(Album album, Context context) {
    this.album = album;
    this.context = context;
  }

  @Override
  public void run() {
    DialogUtils.showProgressDialog(context, R.string.sharing_stopping);
    super.run();
  }

  @Override
  protected Boolean doInBackground() {
    try {
      album.removeMe();
    } catch (Exception e) {
      Log.e("", e);
      return false;
    }
    return true;
  }

  @Override
  protected void onResult(Boolean success) {
    DialogUtils.dismissProgressDialog();
    DialogUtils.showToast(context, success ? R.string.sharing_stopped : R.string.server_error);
  }

}
