package com.torvoza.android.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import com.fenvilix.torvoza.api.StandInFixture;
import com.torvoza.android.AppHost;
import com.torvoza.android.Library;
import com.torvoza.android.R;
import com.torvoza.standin.TorvozaStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {

    private AppHost host;
    private File cloud;
    private File dcim;

    @Before
    public void photos() throws Exception {
        // Without a mounted state, the public DCIM directory would not be usable for the photos
        // below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        new File(dcim, "Camera").mkdirs();
        new File(dcim, ".thumbnails").mkdirs();
        for (String name : new String[] {"Camera/one.jpg", "Camera/two.png", ".thumbnails/hidden.jpg"}) {
            // Each photo is a copy of a fixture x.png, so even the .jpg names hold PNG bytes.
            Files.copy(new File(StandInFixture.folder("x.png"), "x.png").toPath(), new File(dcim, name).toPath());
        }
        host = new AppHost();
        cloud = StandInFixture.folder();
    }

    /**
     * Makes the network connected and of the given type, which backup decides on.
     */
    private static void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private String account() {
        String email = StandInFixture.email("backup");
        TorvozaStandIn.Account account = StandInFixture.SERVER.addAccount(email, "pw");
        StandInFixture.SERVER.addDevice(account, "Cloud", "xce:cloud", cloud);
        return email;
    }

    /**
     * Turns each notification into "ticker|content" text so that it can be compared with the
     * string resources joined the same way.
     */
    private static List<String> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().stream()
                .map(n -> String.valueOf(n.tickerText) + "|" + shadowOf(n).getContentText())
                .collect(Collectors.toList());
    }

    /**
     * Booleans go in with putBoolean and anything else is cast to String; commit writes the value
     * at once, before the app reads it.
     */
    private static void prefs(String key, Object value) {
        android.content.SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.commit();
    }

    @Test
    public void theFirstRunWizardTurnsBackupOnAndTheNewPhotosAreUploadedOnceWithTheirNotifications() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        Library library = host.signIn(account());
        // After the first sign-in, the latest dialog is the import wizard; ticking import_enabled
        // and pressing the neutral button turns backup on.
        AlertDialog wizard = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(library.getString(R.string.import_title), shadowOf(wizard).getTitle().toString());
        ((CheckBox) shadowOf(wizard).getView().findViewById(R.id.import_enabled)).setChecked(true);
        wizard.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        // Waits for both Camera photos to be non-empty in the cloud folder and for the
        // backup_finished notification.
        AppHost.waitUntil(() -> new File(cloud, "one.jpg").length() > 0 && new File(cloud, "two.png").length() > 0
                && notifications().contains(library.getString(R.string.backup_finished_status) + "|"
                        + library.getString(R.string.backup_finished)));
        // The photo in the hidden .thumbnails folder is never uploaded.
        assertFalse(new File(cloud, "hidden.jpg").exists());
        // The record of backed-up files may be kept in either external or internal app storage.
        assertTrue(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "backedup_files.xml").exists()
                || new File(RuntimeEnvironment.getApplication().getFilesDir(), "backedup_files.xml").exists());

        // nothing new: a second run uploads nothing
        new File(cloud, "one.jpg").delete();
        // A new host reaches the Library straight away; its backup service starts a new run.
        AppHost second = new AppHost();
        second.launch();
        Library again = second.follow(Library.class);
        // The pause lets the run begin before the wait, which could otherwise pass while the
        // service has not yet started.
        Thread.sleep(200);
        AppHost.waitUntil(() -> !AppHost.service(BackupService.class).isBackingUp());
        // The deleted one.jpg stays absent, because the recorded photos are not sent again.
        assertFalse(new File(cloud, "one.jpg").exists());
        assertEquals(View.GONE, again.findViewById(R.id.autoUpload).getVisibility());
    }

    @Test
    public void withBackupOffOrWifiOnlyOnAMobileNetworkNothingIsUploadedButUploadNowRunsItAndStopStopsIt() throws Exception {
        // A hundred more copies make 102 photos, enough that stopping can cut the upload short,
        // which the final count checks.
        for (int i = 0; i < 100; i++) {
            Files.copy(new File(dcim, "Camera/one.jpg").toPath(), new File(dcim, "Camera/more" + i + ".jpg").toPath());
        }
        network(ConnectivityManager.TYPE_MOBILE);
        // Marking the first run as done keeps the import wizard from showing.
        prefs("first_time", false);
        // started before signing in, with backup off, it ends at once
        host.startServices();
        AppHost.waitUntil(() -> !AppHost.service(BackupService.class).isBackingUp());
        // Backup is now on, but the network is mobile, so signing in uploads nothing; instead the
        // autoUpload button becomes visible.
        prefs("backup_enabled", true);
        Library library = host.signIn(account());
        Thread.sleep(200);
        AppHost.waitUntil(() -> !AppHost.service(BackupService.class).isBackingUp()
                && library.findViewById(R.id.autoUpload).getVisibility() == View.VISIBLE);
        assertEquals(0, cloud.list().length);

        prefs("backup_enabled", false);
        prefs("connection_type", "3G");
        // With backup off and the connection type set to "3G", a run started by hand still uploads
        // nothing.
        AppHost.service(BackupService.class).start(false);
        Thread.sleep(200);
        AppHost.waitUntil(() -> !AppHost.service(BackupService.class).isBackingUp());
        assertEquals(0, cloud.list().length);

        // The autoUpload button runs the backup regardless and posts a progress notification with
        // the backup_started_status ticker.
        library.findViewById(R.id.autoUpload).performClick();
        NotificationManager manager = (NotificationManager) library.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.waitUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification progress = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(library.getString(R.string.backup_started_status), String.valueOf(progress.tickerText));
        // Opening the notification's intent shows the stop dialog, and its positive button stops
        // the run.
        host.open(shadowOf(progress.contentIntent).getSavedIntent());
        AlertDialog stop = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(library.getString(R.string.stop_upload_message), shadowOf(stop).getMessage().toString());
        stop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> !AppHost.service(BackupService.class).isBackingUp());
        // Stopping must leave fewer than all 102 photos uploaded.
        int uploaded = cloud.list().length;
        assertTrue(uploaded + " uploaded", uploaded < 102);
    }
}
