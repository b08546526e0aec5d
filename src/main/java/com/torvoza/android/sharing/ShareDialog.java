/*
 * Shows an alert dialog for editing a share. It inflates the sharing layout and fills a new email
 * list adapter from the initial data. An email picker lets the user add addresses. The save button
 * passes the subclass's onResult a new ShareData holding the adapter's items, the typed message
 * and an empty title. The adapter is created in run, so getEmailListViewAdapter returns null until
 * the first run.
 */
package com.torvoza.android.sharing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvoza.android.R;
import com.torvoza.android.base.Activity;
import com.torvoza.android.email.EmailListViewAdapter;
import com.torvoza.android.email.EmailPicker;
import com.torvoza.android.util.AsyncAction;

import java.util.Arrays;
import java.util.List;

public abstract class ShareDialog extends AsyncAction<ShareData> {

  private EmailListViewAdapter emailListViewAdapter;
  private Activity activity;
  private ShareData initialData;

  public ShareDialog(Activity activity, ShareData initialData) {
    this.activity = activity;
    this.initialData = initialData;
  }

  @Override
  public void run() {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // Inflated with a null parent because the builder attaches the view to the dialog through
    // setView.
    final View view = LayoutInflater.from(activity).inflate(R.layout.sharing_view_2, null);

    emailListViewAdapter = new EmailListViewAdapter(activity);
    List<String> emails = initialData.getEmails();
    emailListViewAdapter.addAll(emails);
    ListView emailListView = (ListView) view.findViewById(R.id.email_list_view);
    emailListView.setAdapter(emailListViewAdapter);

    ImageView addContactImageView = (ImageView) view.findViewById(R.id.add_email);
    addContactImageView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        new EmailPicker(ShareDialog.this.activity) {
          @Override
          protected void onResult(String email) {
            // Each picked address is appended to the list that the save button later reads.
            ShareDialog.this.emailListViewAdapter.addAll(Arrays.asList(email));
          }

        }.run();
      }
    });

    builder.setView(view);
    builder.setTitle(initialData.getTitle());

    builder.setPositiveButton(R.string.share_save, new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {
        TextView messageView = (TextView) view.findViewById(R.id.message);
        // The title is left empty; only the initial data's title is used, as the dialog heading.
        ShareDialog.this.onResult(new ShareData(emailListViewAdapter.getItems(), messageView
            .getText().toString(), ""));
      }

    });

    // A null listener means cancel just closes the dialog, and onResult is never called.
    builder.setNegativeButton(R.string.cancel, null);
    builder.setInverseBackgroundForced(true);
    builder.create().show();
  }

  public EmailListViewAdapter getEmailListViewAdapter() {
    return emailListViewAdapter;
  }

  public Activity getActivity() {
    return activity;
  }

  @Override
  protected abstract void onResult(ShareData shareData);
}
