/*
 * Disables a file's public link on a background task. run shows a progress dialog and starts the
 * task. Any exception is logged and turned into false. onResult dismisses the dialog and shows a
 * toast saying the sharing stopped, or a server error.
 */
package com.torvoza.android.sharing;

import android.content.Context;

import com.fenvilix.torvoza.api.OwnerFile;
import com.torvoza.android.R;
import com.torvoza.android.general.DialogUtils;
import com.torvoza.android.util.AsyncTaskAction;
import com.torvoza.android.util.Log;

public class StopSharingAction extends AsyncTaskAction<Boolean> {
  protected OwnerFile file;
  protected Context context;

  public StopSharingAction(Context context, OwnerFile file) {
    this.file = file;
    this.context = context;
  }

  @Override
  protected Boolean doInBackground() {
    try {
      file.disablePublicLink();
    } catch (Exception e) {
      Log.e("Error disabling public link", e);
      return false;
    }
    return true;
  }

  @Override
  public void run() {
    DialogUtils.showProgressDialog(context, R.string.sharing_stopping);
    super.run();
  }

  @Override
  protected void onResult(Boolean success) {
    DialogUtils.dismissProgressDialog();
    DialogUtils.showToast(context, success ? R.string.sharing_stopped : R.string.server_error);
  }

}
