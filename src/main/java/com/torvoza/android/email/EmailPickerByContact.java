/*
 * Shows a dialog titled with a contact's display name that lists every email address of that
 * contact, and passes the tapped address to onResult. The addresses are all read into a list
 * before the dialog is built, and the item index maps straight into that list. Subclasses override
 * onResult to act on the choice; the base version only logs it.
 */
package com.torvoza.android.email;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.torvoza.android.util.AsyncAction;
import com.torvoza.android.util.ContactUtil;
import com.torvoza.android.util.CursorUtils;
import com.torvoza.android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EmailPickerByContact extends AsyncAction<String> {
    private String contactId;
    private Context context;

    public EmailPickerByContact(String contactid, Context context) {
        this.contactId = contactid;
        this.context = context;
    }

    @Override
    public void run() {
        Cursor curEmails = null;
        final List<String> emails = new ArrayList<String>();
        try {
            // Reads the Email data rows whose CONTACT_ID equals the given id, taking only the
            // address column.
            curEmails = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.DATA},
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{contactId}, null);
            int emailIdx = curEmails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
            // walk the cursor and save the emails
            if(curEmails.moveToFirst()) {
                do {
                    String email = curEmails.getString(emailIdx);
                    emails.add(email);
                } while(curEmails.moveToNext());
            }
        } finally {
            CursorUtils.close(curEmails);
        }
        // An empty result is only logged; the dialog is still shown, with a title and no items.
        if(emails.isEmpty()) {
            Log.d("Contact contains no emails: " + contactId);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(ContactUtil.getDisplayName(contactId, context.getContentResolver()));
        // which is the position in the items array, which was built from emails in the same order,
        // so emails.get(which) is the tapped address.
        builder.setItems(emails.toArray(new String[0]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onResult(emails.get(which));
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    protected void onResult(String email) {
        Log.d("Chosen email: " + email);
    }

}
