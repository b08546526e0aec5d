/*
 * Drives the app's settings screen, broadcast receivers, notifications, refresh and music handling
 * under Robolectric. Each test builds its own account on StandInFixture.SERVER and signs in
 * through AppHost. The account helper registers two devices and returns the first device's Service
 * through a one-slot array, so a test can watch the folder that backups land in. Preferences are
 * read back through pref, which turns the raw value into a string, so a removed key compares equal
 * to "null". Effects of services, broadcasts and dialog buttons are checked by polling with
 * AppHost.waitUntil rather than by asserting at once.
 */
package com.torvoza.android.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.StandInFixture;
import com.torvoza.android.AppHost;
import com.torvoza.android.Library;
import com.torvoza.android.R;
import com.torvoza.android.base.DialogActivity;
import com.torvoza.android.base.EmptyActivty;
import com.torvoza.android.download.DownloadService;
import com.torvoza.android.login.LoginPage;
import com.torvoza.android.music.MusicService;
import com.torvoza.android.pref.Preferences;
import com.torvoza.android.test.NotificationActivity;
import com.torvoza.android.upload.UploadService;
import com.torvoza.standin.TorvozaStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {

    private final AppHost host = new AppHost();

    /**
     * Creates an account with an email from StandInFixture.email and two devices: Cloud, holding a
     * folder of the given files, and PC, holding an empty one. services[0] receives the Cloud
     * device so the caller can read its folder, which is why callers pass a new one-element array;
     * a zero-length array would throw ArrayIndexOutOfBoundsException.
     */
    private static String account(TorvozaStandIn.Service[] services, String... files) throws Exception {
        String email = StandInFixture.email("services");
        TorvozaStandIn.Account account = StandInFixture.SERVER.addAccount(email, "pw");
        services[0] = StandInFixture.SERVER.addDevice(account, "Cloud", "xce:cloud", StandInFixture.folder(files));
        StandInFixture.SERVER.addDevice(account, "PC", "xce:pppc", StandInFixture.folder());
        return email;
    }

    /**
     * Reads the raw default shared preference and passes it through String.valueOf. A missing key
     * therefore yields the string "null" and a boolean yields "true" or "false"; tests compare
     * against "null" to check that a key was removed.
     */
    private static String pref(String key) {
        return String.valueOf(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll().get(key));
    }

    /**
     * Opens settings from the library's menu and returns the Preferences screen that
     * AppHost.follow finds started.
     */
    private Preferences settings(Library library) {
        AppHost.menu(library, R.string.menu_settings);
        return host.follow(Preferences.class);
    }

    @Test
    public void settingsShowTheAccountAndBackupChoicesAndSignOutOrNotStayingSignedInAsksForThePasswordAgain() throws Exception {
        String email = account(new TorvozaStandIn.Service[1]);
        Preferences settings = settings(host.signIn(email));
        assertEquals(email, settings.findPreference("account").getTitle());
        assertEquals("1.0", settings.findPreference("app version").getTitle());
        ListPreference destination = (ListPreference) settings.findPreference("import_service");
        // One entry is expected for each of the two devices the account helper registers.
        assertEquals(2, destination.getEntries().length);
        // Only the first five characters are compared, so anything after the device name in the
        // summary is not checked.
        assertEquals("Cloud", destination.getSummary().toString().substring(0, 5));
        assertEquals("Wi-Fi only", settings.findPreference("connection_type").getSummary());

        ListPreference originals = (ListPreference) settings.findPreference("upload_originals");
        // Calling the listener directly returns false, which in the Preference API means the new
        // value is not stored yet. The warning dialog must be confirmed first, and the wait below
        // polls until the positive button's write reaches the preferences.
        assertEquals(false, originals.getOnPreferenceChangeListener().onPreferenceChange(originals, "wifi"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.upload_originals_warning), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> "wifi".equals(pref("upload_originals")));

        Preference clear = settings.findPreference("clear_history");
        // Only the warning text is checked; this dialog is left unanswered.
        clear.getOnPreferenceClickListener().onPreferenceClick(clear);
        assertEquals(settings.getString(R.string.clear_history_warning),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        CheckBoxPreference stay = (CheckBoxPreference) settings.findPreference("stay loggedin");
        // Turning stay-logged-in off returns true and valtoken is expected to be gone, so a fresh
        // AppHost launch lands on LoginPage instead of the library.
        assertTrue(stay.getOnPreferenceChangeListener().onPreferenceChange(stay, false));
        assertEquals("null", pref("valtoken"));
        AppHost next = new AppHost();
        next.launch();
        next.follow(LoginPage.class);

        // A new host signs in again so the logout entry can be reached from a signed-in settings
        // screen.
        Preferences again = settings(new AppHost().signIn(email));
        Preference signOut = again.findPreference("logout");
        signOut.getOnPreferenceClickListener().onPreferenceClick(signOut);
        // After logout the next screen is expected to be LoginPage, with valtoken cleared again.
        host.follow(LoginPage.class);
        assertEquals("null", pref("valtoken"));
    }

    @Test
    public void receiversStartTheBackupOnConnectivityOrMountedMediaAndStopTheServicesWhenMediaIsRemoved() throws Exception {
        // Marks external storage as mounted so the DCIM folder under it can be created and read by
        // the backup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // a.png is copied into DCIM before sign-in, so it is already waiting when the connectivity
        // broadcast triggers a backup.
        java.nio.file.Files.copy(new File(StandInFixture.folder("a.png"), "a.png").toPath(), new File(dcim, "a.png").toPath());
        TorvozaStandIn.Service[] cloud = new TorvozaStandIn.Service[1];
        Library library = host.signIn(account(cloud));
        // Waits for any backup started by sign-in to end, so the checks below start from an idle
        // service.
        AppHost.waitUntil(() -> !AppHost.service(BackupService.class).isBackingUp());
        // Backup is switched on and connection_type is set to "3G" instead of the Wi-Fi-only
        // default seen in settings. commit writes synchronously, so both values are in place
        // before the broadcast is sent.
        PreferenceManager.getDefaultSharedPreferences(library).edit().putBoolean("backup_enabled", true)
                .putString("connection_type", "3G").commit();

        AppHost.broadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // Passes once a.png has non-empty content in the Cloud folder and the service reports no
        // backup in progress.
        AppHost.waitUntil(() -> new File(cloud[0].folder, "a.png").length() > 0
                && !AppHost.service(BackupService.class).isBackingUp());

        // Deleting the first copy means only b.png can satisfy the wait after the mounted
        // broadcast.
        new File(cloud[0].folder, "a.png").delete();
        // moved in, not written there, so the folder's watcher does not hold the backup back
        java.nio.file.Files.move(new File(StandInFixture.folder("b.png"), "b.png").toPath(), new File(dcim, "b.png").toPath());
        // The media-mounted broadcast carries the external storage root as its data URI, as the
        // system sends it.
        AppHost.broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        AppHost.waitUntil(() -> new File(cloud[0].folder, "b.png").length() > 0);

        // Removal is expected to end both the download and upload services and leave no backup
        // running.
        AppHost.broadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        AppHost.waitUntil(() -> AppHost.ended(DownloadService.class) && AppHost.ended(UploadService.class)
                && !AppHost.service(BackupService.class).isBackingUp());
        // each call to a service let go of its connection
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    /**
     * Collects the content text of every notification posted through NotificationManager.
     * String.valueOf turns a missing text into "null", so tests can look for a message by its
     * string resource.
     */
    private static List<String> notices() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().stream().map(n -> String.valueOf(shadowOf(n).getContentText()))
                .collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void aBackupWithoutASessionAsksToSignInAndOneWithoutADestinationSaysSo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        Context app = RuntimeEnvironment.getApplication();
        // Backup is on and first_time is false while no one is signed in, so the mounted broadcast
        // reaches a backup that has no session.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("backup_enabled", true)
                .putBoolean("first_time", false).commit();
        // Starts the app's services without any sign-in.
        host.startServices();
        Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory()));
        AppHost.broadcast(mounted);
        AppHost.waitUntil(() -> notices().contains(app.getString(R.string.signin_required)));

        // The second account has a single device named Printer and no Cloud, so the backup has no
        // destination.
        String email = StandInFixture.email("printonly");
        StandInFixture.SERVER.addDevice(StandInFixture.SERVER.addAccount(email, "pw"), "Printer", "xce:printer",
                StandInFixture.folder());
        AppHost next = new AppHost();
        // The same mounted intent is broadcast again, now with this session signed in.
        next.signIn(email);
        AppHost.broadcast(mounted);
        AppHost.waitUntil(() -> notices().contains(app.getString(R.string.service_not_available)));
    }

    @Test
    public void refreshSignsInAgainOrShowsAnErrorAndACallPausesAndResumesTheMusic() throws Exception {
        // Every media source reports a 60000 ms duration and no preparation delay, so playback
        // starts at once and is still running through the call checks.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        TorvozaStandIn.Service[] cloud = new TorvozaStandIn.Service[1];
        Library library = host.signIn(account(cloud, "song.mp3=A|B|C"));
        AppHost.menu(library, R.string.menu_refresh);
        // Refresh is expected to start a new Library and finish the old one; follow skips the
        // screen already shown.
        Library refreshed = host.follow(Library.class, screen -> screen != library);
        assertTrue(library.isFinishing());

        MusicService music = AppHost.service(MusicService.class);
        // Songs come from the first service listed for the refreshed session's user.
        List<AbstractFile> songs = refreshed.getIntent().getSession().getUser().listServices().get(0).listAllFiles();
        music.play(0, songs);
        AppHost.waitUntil(music::isPlaying);
        TelephonyManager telephony = (TelephonyManager) refreshed.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call is expected to pause playback, and going back to idle is expected to
        // resume it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        AppHost.waitUntil(() -> !music.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        AppHost.waitUntil(music::isPlaying);

        // With valtoken removed the next refresh cannot sign in again, and server_error is
        // expected as a toast.
        PreferenceManager.getDefaultSharedPreferences(refreshed).edit().remove("valtoken").commit();
        AppHost.menu(refreshed, R.string.menu_refresh);
        AppHost.waitUntil(() -> refreshed.getString(R.string.server_error).equals(AppHost.toast()));
    }

    @Test
    public void theTestScreensPostANotificationThatReopensItsScreenShowADialogOrCloseAtOnce() throws Exception {
        NotificationActivity notifying = (NotificationActivity) host.open(new Intent(RuntimeEnvironment.getApplication(),
                NotificationActivity.class));
        // Pressing set posts a notification, looked up below by the id R.layout.notificaiton.
        notifying.findViewById(R.id.set).performClick();
        NotificationManager manager = (NotificationManager) notifying.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification posted = shadowOf(manager).getNotification(R.layout.notificaiton);
        assertTrue(posted.contentView != null);
        // Sending its content intent is expected to start another NotificationActivity rather than
        // return to the same instance.
        posted.contentIntent.send();
        host.follow(NotificationActivity.class, screen -> screen != notifying);

        // DialogActivity gets icon, title and message resources; only the message is checked.
        host.open(new DialogActivity.Intent(notifying, R.drawable.torvoza, R.string.app_name, R.string.server_error));
        assertEquals(notifying.getString(R.string.server_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // EmptyActivty is expected to finish as soon as it is opened.
        assertTrue(host.open(new Intent(notifying, EmptyActivty.class)).isFinishing());
    }
}
