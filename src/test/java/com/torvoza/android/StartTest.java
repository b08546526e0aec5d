package com.torvoza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.fenvilix.torvoza.api.StandInFixture;
import com.torvoza.android.login.CreateAccount;
import com.torvoza.android.login.DownloadSoftwareActivity;
import com.torvoza.android.login.LoginPage;
import com.torvoza.standin.TorvozaStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Gives the account one device holding a.jpg; an account with no device is sent to the
     * download screen instead, as the last test shows.
     */
    private static String account() throws Exception {
        String email = StandInFixture.email("start");
        TorvozaStandIn.Account account = StandInFixture.SERVER.addAccount(email, "pw");
        StandInFixture.SERVER.addDevice(account, "Cloud", "xce:cloud", StandInFixture.folder("a.jpg"));
        return email;
    }

    /**
     * Also used for CreateAccount, whose fields and button share these ids with the login page.
     */
    private static void fill(android.app.Activity page, String email, String password) {
        ((EditText) page.findViewById(R.id.email)).setText(email);
        ((EditText) page.findViewById(R.id.password)).setText(password);
        page.findViewById(R.id.loginBtn).performClick();
    }

    @Test
    public void signingInReachesTheLibraryAndTheNextStartGoesStraightThere() throws Exception {
        String email = account();
        AppHost host = new AppHost();
        host.launch();
        fill(host.follow(LoginPage.class), email, "pw");
        Library library = host.follow(Library.class);
        assertEquals(email, library.getIntent().getSession().getUser().getEmail());

        // A new host starts the app again; it follows straight to the Library without anything
        // being typed.
        AppHost again = new AppHost();
        again.launch();
        assertEquals(email, again.follow(Library.class).getIntent().getSession().getUser().getEmail());
    }

    @Test
    public void aWrongPasswordOrNoEmailIsRefused() throws Exception {
        String email = account();
        AppHost host = new AppHost();
        host.launch();
        LoginPage login = host.follow(LoginPage.class);
        // An empty email is refused on the page itself, with an email_empty toast and no new
        // screen.
        fill(login, "", "pw");
        assertEquals(login.getString(R.string.email_empty), AppHost.toast());

        // A wrong password makes the app open a new login page; the toast may come after that page
        // opens, so the test waits for it instead of reading it at once.
        fill(login, email, "wrong");
        LoginPage again = host.follow(LoginPage.class);
        AppHost.waitUntil(() -> login.getString(R.string.al_inc_email).equals(AppHost.toast()));
        assertTrue(again != login);
    }

    @Test
    public void aNewAccountAgreesToTheTermsAndWithNoDevicesIsSentToDownloadTheSoftware() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        host.follow(LoginPage.class).findViewById(R.id.createAccount).performClick();
        CreateAccount create = host.follow(CreateAccount.class);
        // Submitting the form brings up the terms dialog, and its positive button accepts them.
        fill(create, StandInFixture.email("created"), "pw");
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new account has no devices, so the app lands on the download screen.
        DownloadSoftwareActivity download = host.follow(DownloadSoftwareActivity.class);

        download.findViewById(R.id.email_link_btn).performClick();
        // getNextStartedActivity takes the started intent off Robolectric's queue without opening
        // it, so the send and view intents are only checked.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(download.getString(R.string.send_url_email_subject), mail.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
        download.findViewById(R.id.download_url).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http", page.getData().getScheme());
    }
}
