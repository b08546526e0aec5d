/*
 * Picks an email address in two steps. The contact picker first returns a contact id.
 * EmailPickerByContact then shows that contact's addresses, and the chosen one is passed to
 * EmailPicker's own onResult.
 */
package com.torvoza.android.email;

import com.torvoza.android.base.Activity;
import com.torvoza.android.util.AsyncAction;

public abstract class EmailPicker extends AsyncAction<String> {

    private Activity activity;

    public EmailPicker(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new ContactPickResultHandler(activity) {

            @Override
            public void onResult(String contactId) {
                new EmailPickerByContact(contactId, EmailPicker.this.activity) {
                    protected void onResult(String email) {
                        // The superclass call only logs the chosen address before it is forwarded.
                        super.onResult(email);
                        EmailPicker.this.onResult(email);
                    };
                }.run();
            }
        }.run();
    }

}
