/*
 * Launches the system contact picker and turns the returned contact URI into the id passed to
 * onResult; subclasses supply only onResult.
 */
package com.torvoza.android.email;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.torvoza.android.base.Activity;
import com.torvoza.android.base.ActivityResultHandler;

public abstract class ContactPickResultHandler extends ActivityResultHandler<String> {

    public ContactPickResultHandler(Activity activity) {
        super(activity);
    }

    @Override
    protected String convert(Intent data) {
        Uri result = data.getData();
        // A URI ending in /contacts/42, for example, yields the id "42".
        return result.getLastPathSegment();
    }

    @Override
    protected Intent createIntent() {
        return new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    }
}
