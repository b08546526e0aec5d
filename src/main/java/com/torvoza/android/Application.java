package com.torvoza.android;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;

import com.fenvilix.torvoza.api.media.MimeType;
import com.torvoza.android.backup.BackupService;
import com.torvoza.android.content.MimeTypeFactory;
import com.torvoza.android.download.DownloadService;
import com.torvoza.android.login.ConnectivityService;
import com.torvoza.android.login.Splash;
import com.torvoza.android.music.MusicService;
import com.torvoza.android.upload.UploadService;
import com.torvoza.android.util.Log;

public class Application extends android.app.Application {
    private static Application application;

    /**
     * Compile-time constant, so code guarded by it is left out of the build.
     */
    public static final boolean EASTER_EGGS = false;

    /**
     * Null until initializeState runs, which lets code tell a fresh process from a started one.
     */
    public static Object APP_STATE = null;

    @Override
    public void onCreate() {
        // Keeps the instance in a static field; get() returns null until onCreate has run.
        Application.application = (Application) getApplicationContext();
        // File types come from the platform's table.
        MimeType.setFactory(new MimeTypeFactory());
    }

    public static Application get() {
        return Application.application;
    }

    /**
     * Obtains the application from an activity, as an alternative to calling {@link #get()}.
     */
    public static Application get(Activity activity) {
        return (Application) activity.getApplication();
    }

    /**
     * Obtains the application from a service, as an alternative to calling {@link #get()}.
     */
    public static Application get(Service service) {
        return (Application) service.getApplication();
    }

    public static void initializeState() {
        APP_STATE = new Object();
    }

    public static void validateState(Activity activity) {
    }

    private static void start(Activity activity, String msg) {
        Intent intent = new Splash.Intent(activity, msg);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void restart(Activity activity, String msg) {
        // Stop the services that hold references to the application object
        // before starting again.
        Log.i("Restarting app...");

        // Stopped first so these services drop their references to the old state before the splash
        // screen starts over.
        ConnectivityService.destroyService();
        BackupService.destroyService();
        MusicService.destroyService();
        DownloadService.destroyService();
        UploadService.destroyService();

        // Notifications from the stopped services are cleared so none point into the old run.
        NotificationManager nm = (NotificationManager) activity.getSystemService(NOTIFICATION_SERVICE);
        nm.cancelAll(); // Cancel all pending notifications

        // Finishes the calling activity after starting the splash screen, so back does not return
        // to it.
        start(activity, msg);
    }
}
