/*
 * Generates a public link for a file in the background and hands it to another app through an
 * ACTION_SEND intent. run shows progress and then starts the task. doInBackground returns null if
 * any exception occurs. onResult dismisses the progress dialog and then either shows an error
 * toast or builds the send intent.
 */
package com.torvoza.android.sharing;

import android.content.Intent;
import android.net.Uri;

import com.fenvilix.torvoza.api.OwnerFile;
import com.torvoza.android.R;
import com.torvoza.android.base.Activity;
import com.torvoza.android.general.DialogUtils;
import com.torvoza.android.util.AsyncTaskAction;
import com.torvoza.android.util.Log;

public class ShareLinkAction extends AsyncTaskAction<String> {
  private Activity activity;
  private OwnerFile ownerFile;

  public ShareLinkAction(Activity activity, OwnerFile ownerFile) {
    this.activity = activity;
    this.ownerFile = ownerFile;
  }

  @Override
  public void run() {
    DialogUtils.showProgressDialog(activity, R.string.generating_public_link);
    super.run();
  }

  @Override
  protected String doInBackground() {
    // Left null on failure; onResult treats null as the error case.
    String publicLink = null;
    try {
      publicLink = ownerFile.generatePublicLink();
    } catch (Exception e) {
      Log.e("Error generating public link", e);
    }
    return publicLink;
  }

  @Override
  protected void onResult(String publicLink) {
    DialogUtils.dismissProgressDialog();
    if (publicLink == null) {
      DialogUtils.showToast(activity, R.string.generating_public_link_error);
    } else {
      shareLink(publicLink);
    }
  }

  private void shareLink(String publicLink) {
    Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(publicLink));
    intent.setType("text/plain");
    String kind;
    // The localized word for folder or file is chosen here and used in both the subject and the
    // body text.
    if (ownerFile.isPhysicalContainer()) {
      kind = activity.getString(R.string.folder);
    } else {
      kind = activity.getString(R.string.file);
    }
    // The subject is formatted from the owner's account email, that kind word and the file name.
    intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_link_subject,
        ownerFile.getSession().getUser().getEmail(), kind, ownerFile.getName()));
    // The body repeats the kind word and includes the link itself, because the text extra is what
    // receiving apps read.
    String shareText = activity.getString(R.string.share_link_text, kind, publicLink);
    intent.putExtra(Intent.EXTRA_TEXT, shareText);
    activity.startActivity(intent);
  }
}
