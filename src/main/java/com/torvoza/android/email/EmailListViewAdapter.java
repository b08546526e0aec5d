/*
 * Lists email addresses using the list_item layout. Two binders are combined for each row.
 * EmailBinder fills the row from the address string itself and wires a button that removes the
 * address. ContactBinder looks up the contact that owns the address off the main thread and writes
 * the result into the primary text view.
 */
package com.torvoza.android.email;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.torvoza.api.utils.Observer;
import com.torvoza.android.R;
import com.torvoza.android.list2.BackgroundBinder;
import com.torvoza.android.list2.BinderComposite;
import com.torvoza.android.list2.ListDataAdapter;
import com.torvoza.android.list2.ListItemBinder;
import com.torvoza.android.util.ContactUtil;
import com.torvoza.android.util.CursorUtils;

public class EmailListViewAdapter extends ListDataAdapter<String> {

    public EmailListViewAdapter(Context context) {
        super(context, R.layout.list_item);
        setBinder(BinderComposite.create(new EmailBinder(), new ContactBinder(this)));
    }

    private class EmailBinder extends ListItemBinder<String> {

        @Override
        protected void bindMainImage(ImageView mainImageView) {
            mainImageView.setImageResource(android.R.drawable.ic_dialog_email);
        }

        @Override
        protected void bindPrimaryText(TextView textView) {
            // The primary text starts as the address; ContactBinder writes the looked-up name into
            // this same view.
            textView.setText(get());
        }

        @Override
        protected void bindSecondaryText(TextView textView) {
            textView.setText(get());
        }

        @Override
        protected void bindActionImage(ImageView imageView) {
            // The address is captured at bind time, so a click removes the address this row showed
            // when it was bound.
            final String email = get();
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EmailListViewAdapter.this.remove(email);
                }
            });
        }
    }

    private class ContactBinder extends BackgroundBinder<String, String> {

        public ContactBinder(ListDataAdapter<String> listAdapter) {
            super(listAdapter);
        }

        /**
         * Runs the lookup in an AsyncTask. It takes the first Email data row whose data1 (address)
         * column equals the address, reads its CONTACT_ID and resolves a display name through
         * ContactUtil. observer.update is called from the background thread, with null when no row
         * matches. The finally block closes the cursor even if reading it throws.
         */
        @Override
        protected void convertAsync(final String email, final Observer<String> observer) {
            new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    ContentResolver cr = EmailListViewAdapter.this.inflater.getContext().getContentResolver();
                    Cursor names = null;
                    String name = null;
                    try {
                        names = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID},
                        "data1= ?",
                        new String[]{email}, null);
                        if(names.moveToFirst()) {
                            String contactId = names.getString(names.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
                            name = ContactUtil.getDisplayName(contactId, cr);
                        }
                    } finally {
                        CursorUtils.close(names);
                    }
                    observer.update(name);
                    return null;
                }
            }.execute();
        }

        @Override
        protected void bindConverted(String t, View myView) {
            TextView textView = (TextView) myView.findViewById(R.id.list_item_primary);
            textView.setText(t);
        }
    }
}
