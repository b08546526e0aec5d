/*
 * Exercises the file screens: the device list, a device's services, folder listings, new folders,
 * uploads from a picker, downloads to external storage, viewing files and search. signIn and
 * cloudFiles register a Cloud device backed by a local folder, and optionally a Drive device with
 * several disk folders, so results can be checked directly on disk. Started activities are read
 * from Robolectric's shadows and opened through AppHost, and asynchronous results are polled with
 * AppHost.waitUntil. installViewer and the Picker provider make the package manager and content
 * resolver answer the intents the screens send.
 */
package com.torvoza.android.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.Device;
import com.fenvilix.torvoza.api.FileService;
import com.fenvilix.torvoza.api.StandInFixture;
import com.torvoza.android.AppHost;
import com.torvoza.android.Library;
import com.torvoza.android.R;
import com.torvoza.standin.TorvozaStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.torvoza.android.content.SimpleImageViewer;
import com.torvoza.android.search.SearchActivity;

import org.apache.commons.io.FileUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilesJobsTest {

    private final AppHost host = new AppHost();

    /**
     * Adds a Cloud device on cloud and, only when disks are given, one Drive device holding all of
     * them; with no disks the account has the Cloud device alone.
     */
    private Library signIn(File cloud, File... disks) throws Exception {
        String email = StandInFixture.email("files");
        TorvozaStandIn.Account account = StandInFixture.SERVER.addAccount(email, "pw");
        StandInFixture.SERVER.addDevice(account, "Cloud", "xce:cloud", cloud);
        if (disks.length > 0) {
            StandInFixture.SERVER.addDevice(account, "Drive", "xce:nas", disks);
        }
        return host.signIn(email);
    }

    @Test
    public void devicesOpenTheirFilesOrTheirServicesAndAServiceEjects() throws Exception {
        File one = StandInFixture.folder("x.txt");
        File two = StandInFixture.folder("y.txt");
        Library library = signIn(StandInFixture.folder("a.txt"), one, two);
        library.findViewById(R.id.files_image).performClick();
        Devices devices = host.follow(Devices.class);
        // Waits for the list to load; the two devices are expected in the order Cloud, then Drive.
        List<Device> list = AppHost.loaded(devices);
        assertEquals(2, list.size());
        assertEquals("Cloud|Online", AppHost.rowText(devices, 0));

        // both tapped before either screen opens; Android opens them in turn, each with a copy of its intent
        AppHost.tap(devices, 0, false);
        AppHost.tap(devices, 1, false);
        // getNextStartedActivity hands back the most recent intent first. servicesIntent therefore
        // belongs to the Drive tap, and the next intent, opened as Files, belongs to the Cloud
        // tap, which is why it lists a.txt.
        Intent servicesIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Files files = (Files) host.open(new Intent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
        assertEquals("a.txt", AppHost.<AbstractFile>loaded(files).get(0).getName());

        Services services = (Services) host.open(new Intent(servicesIntent));
        List<FileService> disks = AppHost.loaded(services);
        assertEquals(2, disks.size());
        // Drive's second disk row is expected to show its name, then "|" and usage in whole GB.
        // The row text doubles as the assertion's failure message.
        assertTrue(AppHost.rowText(services, 1), AppHost.rowText(services, 1).matches("Drive .*\\|Used: \\d+/\\d+ GB"));

        // A long press on the first disk opens its options menu, with Eject expected as the first
        // item.
        AppHost.tap(services, 0, true);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Eject", menu.getListView().getAdapter().getItem(0));
        menu.getListView().performItemClick(null, 0, 0);
        AppHost.waitUntil(() -> services.getString(R.string.ejecting_service_success).equals(AppHost.toast()));

        // Tapping the second disk opens its files, which are the contents of folder two, y.txt.
        AppHost.tap(services, 1, false);
        Files second = host.follow(Files.class);
        assertEquals("y.txt", AppHost.<AbstractFile>loaded(second).get(0).getName());
    }

    @Test
    public void aFolderListsPageByPageWithIconsAndOpensNested() throws Exception {
        // Forty files f00.txt to f39.txt, plus b.pdf and sub/inner.jpg. At top level that makes 40
        // + 1 + the folder sub = 42 entries, the size asserted below.
        String[] names = new String[42];
        for (int i = 0; i < 40; i++) {
            names[i] = String.format("f%02d.txt", i);
        }
        names[40] = "b.pdf";
        names[41] = "sub/inner.jpg";
        Library library = signIn(StandInFixture.folder(names));
        library.findViewById(R.id.files_image).performClick();
        host.follow(Devices.class);
        AppHost.tap(host.follow(Devices.class), 0, false);
        Files files = host.follow(Files.class);
        List<AbstractFile> list = AppHost.loaded(files);
        assertEquals(42, list.size());
        // The expected order puts the folder sub first and b.pdf next, ahead of the f-files.
        assertEquals("sub", list.get(0).getName());
        assertTrue(AppHost.rowText(files, 1).startsWith("b.pdf|"));
        assertTrue(AppHost.rowText(files, 1).contains("Modified"));

        AppHost.tap(files, 0, false);
        // Follows until a Files screen other than the parent appears, which is the nested folder's
        // listing.
        Files sub = host.follow(Files.class, screen -> screen != files);
        assertEquals("inner.jpg", AppHost.<AbstractFile>loaded(sub).get(0).getName());
    }

    @Test
    public void aNewFolderNeedsANewNameAndShowsInTheList() throws Exception {
        // The cloud starts with a single entry, old, so after one folder is created the list holds
        // two.
        File cloud = StandInFixture.folder("old/");
        Library library = signIn(cloud);
        library.findViewById(R.id.files_image).performClick();
        AppHost.tap(host.follow(Devices.class), 0, false);
        Files files = host.follow(Files.class);
        AppHost.loaded(files);

        AppHost.menu(files, R.string.menu_new_f);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The create button starts disabled while the name field is empty.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        EditText name = (EditText) org.robolectric.Shadows.shadowOf(dialog).getView();
        // A name that already exists is refused with the file_already_exists toast.
        name.setText("old");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> files.getString(R.string.file_already_exists).equals(AppHost.toast()));

        AppHost.menu(files, R.string.menu_new_f);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) org.robolectric.Shadows.shadowOf(dialog).getView()).setText("new one");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> files.getString(R.string.al_folder_created).equals(AppHost.toast()));
        // The folder is checked on disk in the cloud folder itself, then the listing is polled
        // until it shows both entries.
        assertTrue(new File(cloud, "new one").isDirectory());
        AppHost.waitUntil(() -> AppHost.loaded(files).size() == 2);
    }

    /**
     * Signs in with only the Cloud device, goes from Library to Devices to that device's Files,
     * and waits for the first load before returning the screen.
     */
    private Files cloudFiles(File cloud) throws Exception {
        Library library = signIn(cloud);
        library.findViewById(R.id.files_image).performClick();
        AppHost.tap(host.follow(Devices.class), 0, false);
        Files files = host.follow(Files.class);
        AppHost.loaded(files);
        return files;
    }

    /** Android's answer to an activity that handles this intent. */
    private static void installViewer(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.viewer";
        info.activityInfo.name = "org.example.viewer.Main";
        // Registers the answer for this exact intent only, so a matching startActivity resolves to
        // a handler while other intents still find none.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Scans the dialog's adapter in order and returns the index of the first FileOption whose text
     * resource equals label. It fails the test with AssertionError when none matches. Each item is
     * cast to FileOption, so an item of another type throws ClassCastException.
     */
    private static int option(AlertDialog dialog, int label) {
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            if (((com.torvoza.android.files.FileOption) dialog.getListView().getAdapter().getItem(i)).getTextRes() == label) {
                return i;
            }
        }
        throw new AssertionError("no option");
    }

    /** A picker's provider that finds no row for what it is asked. */
    public static class Picker extends android.content.ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // An empty MatrixCursor with the requested columns: any query gets column names but no
            // row.
            return new android.database.MatrixCursor(projection);
        }

        public String getType(Uri uri) {
            // The remaining operations return null or zero changes; only query is exercised by the
            // test.
            return null;
        }

        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void thePickedFileIsUploadedWithItsPreviewsAndAnExistingNameAsksFirst() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cloud = StandInFixture.folder("taken.png");
        Files files = cloudFiles(cloud);
        // Registers a handler for image GET_CONTENT so the upload menu's chooser can be started.
        installViewer(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"));
        // taken.png also exists in the cloud, which sets up the overwrite prompt later on.
        File picked = StandInFixture.folder("photo.png", "taken.png", "other.png");

        AppHost.menu(files, R.string.menu_upload);
        Intent chooser = shadowOf(files).getNextStartedActivityForResult().intent;
        // Delivers the chooser's result as if the user had picked photo.png by file URI.
        shadowOf(files).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked, "photo.png"))));
        AppHost.waitUntil(() -> new File(cloud, "photo.png").length() == new File(picked, "photo.png").length());
        // its previews, sent before it, do not stay in the cache
        assertEquals(List.of(), List.of(files.getExternalCacheDir().list()));
        // Two entries are expected, taken.png and the new photo.png, with photo.png listed first.
        AppHost.waitUntil(() -> AppHost.loaded(files).size() == 2);
        AbstractFile uploaded = AppHost.<AbstractFile>loaded(files).get(0);
        assertEquals("photo.png", uploaded.getName());
        byte[] thumbnail = org.apache.commons.io.IOUtils.toByteArray(new java.net.URL(uploaded.getThumbnailUrl()));
        // The thumbnail URL must serve bytes that differ from the original file, showing a
        // separate preview was stored.
        assertFalse(java.util.Arrays.equals(FileUtils.readFileToByteArray(new File(picked, "photo.png")), thumbnail));

        // a picker whose content query has no row: the URI's own path is uploaded
        File other = new File(picked, "other.png");
        // The content URI's path is the file's absolute path under the picker's authority.
        Uri content = Uri.parse("content://org.example.picker" + other.getAbsolutePath());
        // Registers Picker for that authority, so the screen's query gets its empty cursor.
        org.robolectric.Robolectric.setupContentProvider(Picker.class, "org.example.picker");
        AppHost.menu(files, R.string.menu_upload);
        chooser = shadowOf(files).getNextStartedActivityForResult().intent;
        shadowOf(files).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(content));
        AppHost.waitUntil(() -> new File(cloud, "other.png").length() == other.length());

        AppHost.menu(files, R.string.menu_upload);
        chooser = shadowOf(files).getNextStartedActivityForResult().intent;
        shadowOf(files).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked, "taken.png"))));
        // once the name is checked
        AppHost.waitUntil(() -> files.getString(R.string.file_overwrite_confirmation, "taken.png")
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog overwrite = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms the overwrite; recreate follows immediately so the queued upload must survive
        // the activity being rebuilt.
        overwrite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the screen turns while the upload is being queued
        files.recreate();
        byte[] picture = FileUtils.readFileToByteArray(new File(picked, "taken.png"));
        AppHost.waitUntil(() -> new File(cloud, "taken.png").length() == picture.length);
        // Comparing contents, not just lengths, shows the cloud copy was replaced with the picked
        // file.
        assertTrue(java.util.Arrays.equals(picture, FileUtils.readFileToByteArray(new File(cloud, "taken.png"))));
    }

    @Test
    public void stoppingAnUploadFromItsNotificationRemovesThePartialFile() throws Exception {
        File cloud = StandInFixture.folder();
        Files files = cloudFiles(cloud);
        installViewer(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"));
        File big = new File(StandInFixture.folder(), "big.bin");
        try (java.io.RandomAccessFile data = new java.io.RandomAccessFile(big, "rw")) {
            // 256L << 20 is 268,435,456 bytes (256 MiB), so the transfer is expected to still be
            // under way during the steps that follow.
            data.setLength(256L << 20);
        }
        AppHost.menu(files, R.string.menu_upload);
        Intent chooser = shadowOf(files).getNextStartedActivityForResult().intent;
        shadowOf(files).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        // Waits only for the file to appear, not for the upload to finish.
        AppHost.waitUntil(() -> new File(cloud, "big.bin").exists());
        // a second upload meanwhile leaves the first one's notification working
        File small = new File(StandInFixture.folder("small.txt"), "small.txt");
        AppHost.menu(files, R.string.menu_upload);
        chooser = shadowOf(files).getNextStartedActivityForResult().intent;
        shadowOf(files).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(small)));
        AppHost.waitUntil(() -> new File(cloud, "small.txt").length() == small.length());

        android.app.NotificationManager notifications = (android.app.NotificationManager)
                files.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Picks the big upload's notification by its ticker text, built from R.string.uploading
        // with the file name.
        android.app.Notification ongoing = shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> files.getString(R.string.uploading, "big.bin").equals(String.valueOf(n.tickerText)))
                .findFirst().get();
        // Its PendingIntent must not have been cancelled by the second upload.
        assertFalse(shadowOf(ongoing.contentIntent).isCanceled());
        com.torvoza.android.upload.UploadCancelDialog stop = (com.torvoza.android.upload.UploadCancelDialog)
                host.open(shadowOf(ongoing.contentIntent).getSavedIntent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(stop.getString(R.string.stop_upload_file, "big.bin"), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming is expected to remove the partial file from the cloud and to finish the
        // dialog screen.
        AppHost.waitUntil(() -> !new File(cloud, "big.bin").exists());
        assertTrue(stop.isFinishing());
    }

    @Test
    public void aLongPressDownloadsTheFileToExternalStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Files files = cloudFiles(StandInFixture.folder("a.bin", "b.txt"));
        // Long-presses row 1, b.txt, which is expected to follow a.bin in the listing.
        AppHost.tap(files, 1, true);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // option looks up Download by its label, so the test does not depend on the option's
        // position.
        options.getListView().performItemClick(null, option(options, R.string.menu_download), 0);
        File saved = new File(Environment.getExternalStorageDirectory(), "Torvoza-downloads/b.txt");
        // The saved length must match the 16 characters of "content of b.txt", the text the
        // fixture's b.txt is expected to hold.
        AppHost.waitUntil(() -> saved.exists() && saved.length() == "content of b.txt".length());
        android.app.NotificationManager notifications = (android.app.NotificationManager)
                files.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        AppHost.waitUntil(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(
                n -> files.getString(R.string.download_finished, "b.txt").contentEquals(n.tickerText)));
        // Takes the first notification and checks that it opens the saved file with ACTION_VIEW.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(saved.getPath(), open.getData().getPath());
    }

    @Test
    public void stoppingADownloadFromItsNotificationDropsThePartialFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cloud = StandInFixture.folder();
        try (java.io.RandomAccessFile data = new java.io.RandomAccessFile(new File(cloud, "big.bin"), "rw")) {
            // 1L << 30 is 1 GiB, so the download is expected to be only partly written when it is
            // stopped.
            data.setLength(1L << 30);
        }
        Files files = cloudFiles(cloud);
        AppHost.tap(files, 0, true);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        options.getListView().performItemClick(null, option(options, R.string.menu_download), 0);
        File saved = new File(Environment.getExternalStorageDirectory(), "Torvoza-downloads/big.bin");
        // Any bytes written are enough to show the download has started.
        AppHost.waitUntil(() -> saved.length() > 0);

        android.app.NotificationManager notifications = (android.app.NotificationManager)
                files.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The first notification is taken as the running download's.
        android.app.Notification ongoing = shadowOf(notifications).getAllNotifications().get(0);
        host.open(shadowOf(ongoing.contentIntent).getSavedIntent());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the stop is expected to delete the partial file and clear every notification.
        AppHost.waitUntil(() -> !saved.exists() && shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void imagesOpenInTheViewerDocumentsInAViewerAndUnknownFilesAreRefused() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Files files = cloudFiles(StandInFixture.folder("a.jpg", "b.png", "c.pdf", "d.xyz"));
        // Row 1 is b.png. The viewer's gallery is expected to hold the two images, a.jpg and
        // b.png, with b.png selected.
        AppHost.tap(files, 1, false);
        SimpleImageViewer viewer = host.follow(SimpleImageViewer.class);
        android.widget.Gallery gallery = (android.widget.Gallery) viewer.findViewById(R.id.gallery);
        assertEquals(2, gallery.getAdapter().getCount());
        assertEquals(1, gallery.getSelectedItemPosition());

        // A PDF handler is installed only at this point, so tapping c.pdf can resolve to it.
        installViewer(new Intent(Intent.ACTION_VIEW).setType("application/pdf"));
        AppHost.tap(files, 2, false);
        // peekNextStartedActivityForResult leaves the intent queued, so the loop can poll until an
        // ACTION_VIEW shows up; the next statement then consumes it.
        AppHost.waitUntil(() -> {
            Intent next = shadowOf(files).peekNextStartedActivityForResult() == null ? null
                    : shadowOf(files).peekNextStartedActivityForResult().intent;
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent view = shadowOf(files).getNextStartedActivityForResult().intent;
        assertEquals("application/pdf", view.getType());
        // The view intent's data points at a local file that exists, so the PDF was fetched before
        // being handed over.
        assertTrue(new File(view.getData().getPath()).exists());

        // Nothing handles .xyz, and the refusal toast is checked without any wait.
        AppHost.tap(files, 3, false);
        assertEquals(files.getString(R.string.file_cannot_be_viewed), AppHost.toast());
    }

    /** What Android's search dialog starts once the user has typed the query. */
    private SearchActivity search(Activity from, String query, android.os.Bundle appData) {
        // APP_DATA carries the Bundle that scopes the search; callers pass either a whole-library
        // entity or the Files screen's own extras.
        Intent search = new Intent(Intent.ACTION_SEARCH).setClass(from, SearchActivity.class)
                .putExtra(SearchManager.QUERY, query).putExtra(SearchManager.APP_DATA, appData);
        return (SearchActivity) host.open(search);
    }

    @Test
    public void searchFindsMatchingNamesInAllServicesFromTheLibraryAndInOneFromItsFiles() throws Exception {
        // Three names contain "summer" across both devices: summer.jpg and summer notes.txt in the
        // cloud, and summer trip.mp4 on the drive. winter.jpg does not match.
        Library library = signIn(StandInFixture.folder("summer.jpg", "docs/summer notes.txt", "winter.jpg"),
                StandInFixture.folder("summer trip.mp4"));
        AppHost.menu(library, R.string.menu_search);
        // the extras that the library hands to the search, as its onSearchRequested builds them
        SearchActivity all = search(library, "summer", new Files.Intent(library,
                new com.fenvilix.torvoza.api.FullSearchEntity(library.getIntent().getSession())).getExtras());
        assertEquals(3, AppHost.loaded(all).size());
        // The result screen's title shows the query text.
        assertEquals("summer", ((android.widget.TextView) all.findViewById(R.id.title)).getText().toString());

        library.findViewById(R.id.files_image).performClick();
        AppHost.tap(host.follow(Devices.class), 0, false);
        Files files = host.follow(Files.class);
        AppHost.menu(files, R.string.menu_search);
        // Searching from Files passes that screen's extras, which scope the search to the Cloud
        // service, so only its two matches are expected.
        SearchActivity one = search(files, "summer", files.getIntent().getExtras());
        List<AbstractFile> found = AppHost.loaded(one);
        assertEquals(2, found.size());
        assertTrue(found.stream().allMatch(file -> file.getName().startsWith("summer")));
    }
}
