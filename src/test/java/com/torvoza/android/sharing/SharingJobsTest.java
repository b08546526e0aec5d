/*
 * Drives sharing from the file list and Library's sharing dialog against a fixture server: public
 * links, collaborators picked from the phone's contacts, folders shared between two accounts, and
 * the list of sent links. Long-press option dialogs are driven through choose and offers. Results
 * are checked on screen and also by logging in again through TorvozaAPI, which reads the server's
 * state directly rather than through the app.
 */
package com.torvoza.android.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.StandInFixture;
import com.fenvilix.torvoza.api.TorvozaAPI;
import com.torvoza.android.AppHost;
import com.torvoza.android.Library;
import com.torvoza.android.R;
import com.torvoza.android.files.Devices;
import com.torvoza.android.files.FileOption;
import com.torvoza.android.files.Files;
import com.torvoza.standin.TorvozaStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SharingJobsTest {

    private final AppHost host = new AppHost();

    /**
     * Creates an account with password pw and a single Cloud device backed by cloud, and returns
     * its email for a later host.signIn.
     */
    private static String account(File cloud) {
        String email = StandInFixture.email("sharing");
        TorvozaStandIn.Account account = StandInFixture.SERVER.addAccount(email, "pw");
        StandInFixture.SERVER.addDevice(account, "Cloud", "xce:cloud", cloud);
        return email;
    }

    /**
     * Opens device row 0, the only device an account made by account has.
     */
    private Files cloudFiles(Library library) {
        library.findViewById(R.id.files_image).performClick();
        Devices devices = host.follow(Devices.class);
        AppHost.loaded(devices);
        AppHost.tap(devices, 0, false);
        Files files = host.follow(Files.class);
        AppHost.loaded(files);
        return files;
    }

    private static List<String> names(List<AbstractFile> files) {
        return files.stream().map(AbstractFile::getName).collect(Collectors.toList());
    }

    /** Long-presses a row and chooses the option with this label. */
    private static void choose(Activity screen, int row, int label) {
        // Stops at the first matching option; if none matches, the AssertionError names the
        // missing label's text.
        AppHost.tap(screen, row, true);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < options.getListView().getAdapter().getCount(); i++) {
            if (((FileOption) options.getListView().getAdapter().getItem(i)).getTextRes() == label) {
                options.getListView().performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no option " + screen.getString(label));
    }

    private static boolean offers(Activity screen, int row, int label) {
        // Reports whether the long-press dialog lists label, then dismisses it so the next
        // long-press starts from the list again.
        AppHost.tap(screen, row, true);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        boolean found = false;
        for (int i = 0; i < options.getListView().getAdapter().getCount(); i++) {
            found |= ((FileOption) options.getListView().getAdapter().getItem(i)).getTextRes() == label;
        }
        options.dismiss();
        return found;
    }

    /** The dialog that edits the collaborators, under any progress dialog over it. */
    private static AlertDialog shareDialog() {
        // Walks shown dialogs newest first and returns the first AlertDialog whose view holds the
        // email list, so a progress dialog shown after it does not hide it.
        List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View view = shown.get(i) instanceof AlertDialog ? shadowOf((AlertDialog) shown.get(i)).getView() : null;
            if (view != null && view.findViewById(R.id.email_list_view) != null) {
                return (AlertDialog) shown.get(i);
            }
        }
        throw new AssertionError("no share dialog");
    }

    @Test
    public void aLinkIsSharedMarkedAndDisabledOnlyOnYes() throws Exception {
        String email = account(StandInFixture.folder("a.txt", "b.txt"));
        Files files = cloudFiles(host.signIn(email));
        // Before any link exists, row 0 offers no option to disable one.
        assertFalse(offers(files, 0, R.string.share_link_disable));

        // Sharing a link ends in an ACTION_SEND intent, which is awaited; its subject names the
        // sharer and the file, and its text holds a link under the server root.
        choose(files, 0, R.string.share_link);
        AppHost.waitUntil(() -> shadowOf(files).peekNextStartedActivity() != null);
        Intent send = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(email + " shared a file with you: a.txt", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(StandInFixture.SERVER.getRoot() + "link/"));
        // The left overlay marks only the row whose link is on.
        assertEquals(View.VISIBLE, AppHost.row(files, 0).findViewById(R.id.list_item_overlay_left).getVisibility());
        assertEquals(View.GONE, AppHost.row(files, 1).findViewById(R.id.list_item_overlay_left).getVisibility());

        choose(files, 0, R.string.share_link_disable);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(files.getString(R.string.sharing_stop_confirmation, "a.txt"), shadowOf(ask).getMessage().toString());
        // Answering no keeps the link, as a fresh login still finds one public link.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, TorvozaAPI.login(email, "pw").getUser().listPublicLinks().size());

        choose(files, 0, R.string.share_link_disable);
        // Answering yes removes the link on the server and clears the mark on row 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> files.getString(R.string.sharing_stopped).equals(AppHost.toast()));
        assertTrue(TorvozaAPI.login(email, "pw").getUser().listPublicLinks().isEmpty());
        assertEquals(View.GONE, AppHost.row(files, 0).findViewById(R.id.list_item_overlay_left).getVisibility());
    }

    @Test
    public void collaboratorsArePickedFromContactsSavedChangedAndRemoved() throws Exception {
        String guest = StandInFixture.email("guest");
        StandInFixture.SERVER.addAccount(guest, "pw");
        // Contact 7 holds the name Guest and two addresses, of which only the second belongs to an
        // account; registering Contacts under the contacts authority routes the app's contact
        // queries to it.
        Contacts.CONTACTS.put("7", List.of("Guest", "old@example.com", guest));
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The trailing slash makes trip a folder, and sorted by name it is row 0.
        String email = account(StandInFixture.folder("trip/", "z.txt"));
        Files files = cloudFiles(host.signIn(email));

        choose(files, 0, R.string.add_collaborators);
        // Saving with no collaborators is refused with the email_empty toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> files.getString(R.string.email_empty).equals(AppHost.toast()));

        choose(files, 0, R.string.add_collaborators);
        AlertDialog share = shareDialog();
        View body = shadowOf(share).getView();
        for (int pick = 0; pick < 2; pick++) {
            // add_email starts an activity for a result; the test answers with contact 7's URI,
            // and the app asks in a dialog titled Guest which address to use; picking 0 then 1
            // adds both, the unregistered one first.
            body.findViewById(R.id.add_email).performClick();
            shadowOf(files).receiveResult(shadowOf(files).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
            AlertDialog addresses = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Guest", shadowOf(addresses).getTitle().toString());
            addresses.getListView().performItemClick(null, pick, pick);
        }
        ListView emails = (ListView) body.findViewById(R.id.email_list_view);
        assertEquals(2, emails.getAdapter().getCount());
        // Removing row 0, the address with no account, leaves only guest, which is then saved.
        View old = emails.getAdapter().getView(0, null, emails);
        old.findViewById(R.id.list_item_action).performClick();
        assertEquals(List.of(guest), ((com.torvoza.android.list2.ListDataAdapter<?>) emails.getAdapter()).getItems());
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> files.getString(R.string.Sharing_sucecss).equals(AppHost.toast()));
        // The guest's account now lists one shared album.
        assertEquals(1, TorvozaAPI.login(guest, "pw").getUser().listSharedAlbums().size());

        assertTrue(offers(files, 0, R.string.edit_collaborators));
        choose(files, 0, R.string.edit_collaborators);
        AlertDialog edit = shareDialog();
        ListView listed = (ListView) shadowOf(edit).getView().findViewById(R.id.email_list_view);
        // The edit dialog loads the saved collaborator by itself, so the test waits for its single
        // row; removing it and saving an empty list stops sharing.
        AppHost.waitUntil(() -> listed.getAdapter().getCount() == 1);
        listed.getAdapter().getView(0, null, listed).findViewById(R.id.list_item_action).performClick();
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> files.getString(R.string.sharing_stopped).equals(AppHost.toast()));
        assertTrue(TorvozaAPI.login(guest, "pw").getUser().listSharedAlbums().isEmpty());
    }

    /** Opens the row of Library's sharing dialog. */
    private Files sharing(Library library, int row) {
        // Row 0 of Library's sharing dialog opens the collaboration list and row 1 the sent links,
        // as the tests below use them.
        library.findViewById(R.id.sharing_image).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, row, row);
        Files files = host.follow(Files.class);
        AppHost.loaded(files);
        return files;
    }

    @Test
    public void collaborationListsOwnAndSharedFoldersWhoseFilesOpenAndDownloadAndRemoveMeLeaves() throws Exception {
        // External storage is marked mounted so the download can be written under it.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        String owner = account(StandInFixture.folder("trip/one.jpg", "trip/two.txt"));
        String guest = account(StandInFixture.folder("mine/"));
        ((com.fenvilix.torvoza.api.OwnerFile) TorvozaAPI.login(owner, "pw").getUser().listServices().get(0)
                .getFileByPath("trip")).share(List.of(guest));
        ((com.fenvilix.torvoza.api.OwnerFile) TorvozaAPI.login(guest, "pw").getUser().listServices().get(0)
                .getFileByPath("mine")).share(List.of(owner));

        // Each account shared one folder with the other through the API before signing in, so the
        // guest sees its own mine and the owner's trip, with the overlay on trip at row 1.
        Files collaboration = sharing(host.signIn(guest), 0);
        assertEquals(List.of("mine", "trip"), names(AppHost.loaded(collaboration)));
        assertEquals(View.VISIBLE, AppHost.row(collaboration, 1).findViewById(R.id.list_item_overlay).getVisibility());

        AppHost.tap(collaboration, 1, false);
        Files trip = host.follow(Files.class, screen -> screen != collaboration);
        assertEquals(List.of("one.jpg", "two.txt"), names(AppHost.loaded(trip)));
        // Downloading two.txt writes it to Torvoza-downloads on external storage; the wait
        // compares its length with the fixture content, the words content of followed by the
        // file's path.
        choose(trip, 1, R.string.menu_download);
        File saved = new File(android.os.Environment.getExternalStorageDirectory(), "Torvoza-downloads/two.txt");
        AppHost.waitUntil(() -> saved.length() == "content of trip/two.txt".length());

        // one.jpg from the owner's trip opens in the image viewer, where the share menu offers no
        // options.
        AppHost.tap(trip, 0, false);
        com.torvoza.android.content.SimpleImageViewer viewer = host.follow(com.torvoza.android.content.SimpleImageViewer.class);
        shadowOf(viewer).clickMenuItem(R.id.share);
        assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());

        // Leaving trip asks for confirmation; after yes the collaboration list keeps only mine and
        // the guest's shared albums are empty.
        choose(collaboration, 1, R.string.sharing_remove_me);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(collaboration.getString(R.string.sharing_remove_me_confirmation, "trip"), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> AppHost.adapter(collaboration).getCount() == 1);
        assertTrue(TorvozaAPI.login(guest, "pw").getUser().listSharedAlbums().isEmpty());
    }

    @Test
    public void sentLinksListTheFilesWhoseLinkIsOn() throws Exception {
        String email = account(StandInFixture.folder("a.txt", "b.txt", "c.txt"));
        // Links for a.txt and c.txt are turned on through the API, so the sent-links screen must
        // list just those two, titled sent_links.
        com.fenvilix.torvoza.api.FileService service = TorvozaAPI.login(email, "pw").getUser().listServices().get(0);
        ((com.fenvilix.torvoza.api.OwnerFile) service.getFileByPath("a.txt")).generatePublicLink();
        ((com.fenvilix.torvoza.api.OwnerFile) service.getFileByPath("c.txt")).generatePublicLink();
        Files links = sharing(host.signIn(email), 1);
        assertEquals(List.of("a.txt", "c.txt"), names(AppHost.loaded(links)));
        assertEquals(links.getString(R.string.sent_links), ((android.widget.TextView) links.findViewById(R.id.title)).getText().toString());
    }
}
