/*
 * Answers the app's contact queries from the static CONTACTS map once a test registers it under
 * the contacts authority. Each value holds the contact's display name followed by its email
 * addresses, keyed by contact id.
 */
package com.torvoza.android.sharing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's contacts, as the contacts provider serves them: each contact's name and email
 * addresses, by contact id.
 */
public class Contacts extends ContentProvider {

    /**
     * Filled by tests before queries run; insertion order is kept, so ids found by address come
     * back in the order they were put.
     */
    static final Map<String, List<String>> CONTACTS = new LinkedHashMap<>();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // A selection on data1, the email address column, is a lookup by address that returns the
        // ids holding args[0] as an email; indexOf > 0 skips index 0, the name, so a name equal to
        // the address never matches.
        if (selection.startsWith("data1")) {
            MatrixCursor ids = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Email.CONTACT_ID});
            for (Map.Entry<String, List<String>> contact : CONTACTS.entrySet()) {
                if (contact.getValue().indexOf(args[0]) > 0) {
                    ids.addRow(new Object[] {contact.getKey()});
                }
            }
            return ids;
        }
        // Other queries pass a contact id in args[0]: Email.CONTENT_URI yields the addresses from
        // index 1 on, any other uri the single name; a contact with a name and two addresses gives
        // two email rows.
        List<String> contact = CONTACTS.get(args[0]);
        if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) {
            MatrixCursor emails = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Email.DATA});
            for (String email : contact.subList(1, contact.size())) {
                emails.addRow(new Object[] {email});
            }
            return emails;
        }
        MatrixCursor names = new MatrixCursor(new String[] {ContactsContract.Contacts.DISPLAY_NAME});
        names.addRow(new Object[] {contact.get(0)});
        return names;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
