/*
 * Looks up a contact's display name by contact id through the contacts provider, returning null
 * when no row matches.
 */
package com.torvoza.android.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

public class ContactUtil {

    public static String getDisplayName(String contactId, ContentResolver cr){
        Cursor rawCursor = null;
        String name = null;
        try {
            rawCursor =
                cr.query(ContactsContract.Contacts.CONTENT_URI,
                    new String[] { ContactsContract.Contacts.DISPLAY_NAME },
                    ContactsContract.Contacts._ID+" = ?", new String[] { contactId }, null);
            // Only the first matching row is read, and the finally block closes the cursor even if
            // reading throws.
            if (rawCursor.moveToFirst()) {
                name =
                    rawCursor.getString(rawCursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }
        } finally {
            CursorUtils.close(rawCursor);
        }
        return name;
    }
    
}
