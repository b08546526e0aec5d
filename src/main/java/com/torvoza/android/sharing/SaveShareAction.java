/*
 * Edits who a file is shared with. run opens a share dialog and, when the file is an album, loads
 * its existing share emails into the dialog's list in the background. When the dialog is
 * confirmed, the inner ShareDialog saves the list in the background: through saveShare for an
 * album, or as a full-access share on the file otherwise. It then shows a toast and calls
 * onResult, which dismisses the progress dialog.
 */
package com.torvoza.android.sharing;

import android.os.AsyncTask;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.Album;
import com.fenvilix.torvoza.api.OwnerFile;
import com.torvoza.android.R;
import com.torvoza.android.base.Activity;
import com.torvoza.android.general.DialogUtils;
import com.torvoza.android.util.AsyncAction;
import com.torvoza.android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SaveShareAction extends AsyncAction<Boolean> {
  private ShareDialog shareDialog;
  private AbstractFile file;

  /**
   * Has the same name as the base class it extends, so the shareDialog field and the constructor
   * below use this subclass.
   */
  private class ShareDialog extends com.torvoza.android.sharing.ShareDialog {
    public ShareDialog(Activity activity, ShareData initialData) {
      super(activity, initialData);
    }

    @Override
    protected void onResult(final ShareData shareData) {
      int messageId = R.string.sharing_progress;
      // Held in an AtomicInteger so the background task can change which message the final toast
      // shows, while the variable itself stays final.
      final AtomicInteger resultMessageId = new AtomicInteger(R.string.Sharing_sucecss);
      // An empty list switches both messages to the stopping and stopped wording; for an album,
      // saveShare is then called with no emails.
      if (shareData.getEmails().isEmpty()) {
        messageId = R.string.sharing_stopping;
        resultMessageId.set(R.string.sharing_stopped);
      }
      DialogUtils.showProgressDialog(getActivity(), messageId);
      new AsyncTask<Object, Object, Boolean>() {

        @Override
        protected Boolean doInBackground(Object... params) {
          Album album = file.getAsAlbum();
          try {
            // For a file that is not an album with an empty list, no call is made; the task
            // returns true and the toast shows email_empty.
            if (album == null) {
              if (shareData.getEmails().isEmpty()) {
                resultMessageId.set(R.string.email_empty);
              } else {
                // Assumes a file that is not an album is an OwnerFile; if it is not, the
                // ClassCastException is caught below and reported as a server error.
                OwnerFile ownerFile = (OwnerFile) file;
                ownerFile.share(shareData.getEmails(), Album.Permission.FULL_ACCESS, shareData.getMessage());
              }
            } else {
              album.saveShare(shareData.getEmails(), shareData.getMessage());
            }
          } catch (Exception e) {
            Log.e("", e);
            return false;
          }

          return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
          // SaveShareAction.onResult dismisses the progress dialog that was opened in the dialog's
          // onResult.
          DialogUtils.showToast(shareDialog.getActivity(), success ? resultMessageId.get() : R.string.server_error);
          SaveShareAction.this.onResult(success);
        }

      }.execute();
    }
  }

  public SaveShareAction(Activity activity, AbstractFile file) {
    shareDialog = new ShareDialog(activity, new ShareData(new ArrayList<String>(), "", file.getName()));
    this.file = file;
  }

  @Override
  public void run() {
    // The dialog must run first because its run creates the email list adapter that bindAsync
    // later fills.
    shareDialog.run();
    bindAsync();
  }

  @Override
  protected void onResult(Boolean success) {
    DialogUtils.dismissProgressDialog();
  }

  private void bindAsync() {
    final Album album = file.getAsAlbum();
    if(album != null) {
      DialogUtils.showProgressDialog(shareDialog.getActivity(), R.string.Sharing_retrieve);
      new AsyncTask<Object, Object, List<String>>() {

        @Override
        protected List<String> doInBackground(Object... params) {
          // Stays null if listing fails, which onPostExecute reports with a toast; an empty result
          // instead adds nothing to the list.
          List<String> emails = null;
          try {
            emails = album.listAlbumShares();
          } catch (Exception e) {
            Log.e("", e);
          }
          return emails;
        }

        @Override
        protected void onPostExecute(List<String> emails) {
          DialogUtils.dismissProgressDialog();
          if(emails == null) {
            DialogUtils.showToast(shareDialog.getActivity(), R.string.Sharing_retrieve_fail);
          } else {
            shareDialog.getEmailListViewAdapter().addAll(emails);
          }
        }

      }.execute();
    }
  }
}
