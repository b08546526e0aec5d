/*
 * Runs the automatic import of photos and videos as a service. start() checks network and storage,
 * watches the DCIM tree, and replaces the current Backuper with a new one marked pre-init. It then
 * waits for a session before initialising that Backuper and running it on a new thread. Progress
 * comes back through the observer field, which posts to the handler to refresh the notification
 * and notify registered state observers. Each finished write under DCIM stops any run and
 * schedules a restart one minute after the last write. Session and progress callbacks compare
 * their backuper with the backuper field, so replaced runs are ignored.
 */
package com.torvoza.android.backup;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;

import com.fenvilix.torvoza.api.Entity;
import com.fenvilix.torvoza.api.TorvozaAPI;
import com.fenvilix.torvoza.api.utils.CancelableTask;
import com.fenvilix.torvoza.api.utils.Observable;
import com.fenvilix.torvoza.api.utils.Observer;
import com.torvoza.android.Library;
import com.torvoza.android.R;
import com.torvoza.android.base.Service;
import com.torvoza.android.files.Files;
import com.torvoza.android.login.ConnectionUtils;
import com.torvoza.android.login.ConnectivityService;
import com.torvoza.android.login.Splash;
import com.torvoza.android.pref.PrivatePreferences;
import com.torvoza.android.util.DeviceUtils;
import com.torvoza.android.util.Log;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

public class BackupService extends Service implements BackupControl {

    /**
     * Separates error notifications from the progress notification; both use the same id,
     * R.string.backuping.
     */
    private static final String ERROR_NOTIFICATION_TAG = "Error";

    /**
     * Created in onCreate() on the service's main thread, so everything posted to it runs there.
     */
    private Handler handler;

    /**
     * Non-null from onCreate() on; start() replaces it, and callbacks compare against this field
     * to ignore older runs.
     */
    private Backuper backuper;

    private Observable<BackupService> stateChangeObserver = new Observable<BackupService>();

    /**
     * One observer per non-hidden directory under DCIM; filled once and cleared only in
     * onDestroy().
     */
    private Collection<FileObserver> fileObservers = new LinkedList<FileObserver>();

    /**
     * 60 * 1000 = 60000 ms, one minute.
     */
    private static final long TIME_TO_WAIT_BEFORE_UPLOAD = 60 * 1000;

    private Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            start(false);
        }
    };

    @Override
    public void onCreate() {
        Log.i("In Backupservice.onCreate()");

        handler = new Handler();
        // A placeholder that is never run, so stop() and isBackingUp() work before the first real
        // start; its pre-init flag stays unset.
        backuper = new Backuper(false, this);
        start(false);
    }

    @Override
    public void onDestroy() {
        Log.i("In Backupservice.onDestroy()");

        stop();

        for (FileObserver fo : fileObservers) {
            fo.stopWatching();
        }
        fileObservers.clear();

        // Drops a pending delayed restart so it cannot fire after the service is destroyed.
        handler.removeCallbacks(startRunnable);
    }

    @Override
    public void reset() {
        stop();
        getAsyncBackupControl().start(false);
    }

    @Override
    public void stop() {
        backuper.cancel();
        // Cancels only the untagged progress notification; tagged error notifications stay.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(R.string.backuping);
    }

    public boolean isBackingUp() {
        // True from the moment start() marks a new backuper until it finishes; the placeholder
        // never counts because its pre-init flag is unset.
        return !backuper.done() && backuper.isPreInitSet();
    }

    public boolean isAllOptimizationsBackedUp() {
        return backuper.isAllOptimizationsBackedUp();
    }

    @Override
    public void registerToStateChanged(Observer<BackupService> observer) {
        stateChangeObserver.addObserver(observer);
    }

    @Override
    public void unregisterToIterationFinish(Observer<BackupService> observer) {
        stateChangeObserver.removeObserver(observer);
    }

    @Override
    public void start(boolean manual) {

        // Without internet or mounted storage, any current run is stopped and nothing starts.
        if (!ConnectionUtils.isInetAvailable()
                || !DeviceUtils.isExternalStorageMounted(BackupService.this)) {
            stop();
        } else {
            initFileObservers();

            // Empty when DCIM is missing or not a directory, so no run is started.
            if (fileObservers.isEmpty()) {
                Log.i("Torvoza import - Empty file observers - stopping import");
            } else {
                if (isBackingUp()) {
                    // A running manual backup is never interrupted, and an automatic request never
                    // replaces a running one. Only a manual request stops an automatic run and
                    // takes over, e.g. automatic run active, then start(true) calls stop() and
                    // creates a manual Backuper.
                    if (backuper.isManual() || !manual) {
                        return;
                    }
                    stop();
                }

                backuper = new Backuper(manual, this);
                // Marked before the session arrives, so isBackingUp() already reports true and a
                // second start() in the meantime does not begin another run.
                backuper.setPreInit();

                startUsingSession(backuper);
            }
        }
    }

    private void initFileObservers() {
        // Observers are created only once; later calls reuse them, so directories added afterwards
        // are not watched.
        if (fileObservers.isEmpty() && DeviceUtils.isExternalStorageMounted(BackupService.this)) {
            final File sdcard = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            createObservers(sdcard);

            for (FileObserver fo : fileObservers) {
                fo.startWatching();
            }
        }
    }

    private void createObservers(File file) {
        // Hidden entries are skipped together with their whole subtree.
        if (file.getName().startsWith(".")) {
        } else if (file.isDirectory()) {
            // FileObserver watches a single directory, so one is created for each directory;
            // CLOSE_WRITE fires when a file opened for writing is closed.
            FileObserver fo = new FileObserver(file.toString(), FileObserver.CLOSE_WRITE) {
                @Override
                public void onEvent(int event, String path) {
                    // onEvent runs on the observer's own thread, so stop() is posted to the main
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stop();
                        }
                    });

                    // Removing before reposting restarts the one-minute wait on every write, so a
                    // burst of writes triggers a single automatic start 60000 ms after the last
                    // one.
                    handler.removeCallbacks(startRunnable);
                    handler.postDelayed(startRunnable, TIME_TO_WAIT_BEFORE_UPLOAD);
                }
            };

            fileObservers.add(fo);

            File[] children = file.listFiles();
            if (children != null) {
                for (File c : children) {
                    createObservers(c);
                }
            }
        }
    }

    /**
     * Waits for a session and starts the given backuper with it, as long as it is still the
     * current one.
     */
    private void startUsingSession(Backuper backuper) {
        ConnectivityService.getAsyncConnectivityControl().handleSessionState(
                new Observer<ConnectivityService.State>() {

                    @Override
                    public void update(ConnectivityService.State t) {
                        // Ignores session answers for a backuper that start() has already
                        // replaced.
                        if (backuper == BackupService.this.backuper) {
                            // No session means the user is not signed in; the sign-in notification
                            // appears only if internet is available and backup is enabled.
                            if (t.getSession() == null) {
                                BackupService.this.stop();
                                if (ConnectionUtils.isInetAvailable() && PrivatePreferences.get().backupEnabled()) {
                                    showSigninNotification();
                                }
                            } else {
                                BackupService.this.startLocked(t.getSession());
                            }
                        }
                    }
                });
    }

    private void startLocked(TorvozaAPI session) {
        try {
            // Creates BackupUtil, which checks storage, picks the import service, throwing
            // ServiceBackupException if there is none, and loads the record, clearing it when the
            // user changed.
            this.backuper.init(session);
        } catch (final ServiceBackupException e) {
            stop();
            if (PrivatePreferences.get().backupEnabled()) {
                showNotificationBackupEnabledButServiceNotAvailable(session);
            }
            return;
        } catch (Exception e) {
            // on exception just return
            stop();
            Log.e("", e);
            return;
        }
        // Registered before the thread starts, so the first progress update reaches the service.
        backuper.addObserver(observer);
        cancelErrorNotifications();
        new Thread(backuper).start();
    }

    public static void runAsync(Observer<BackupService> observer) {
        BackupService.runAsync(BackupService.class, observer);
    }

    public static BackupControl getAsyncBackupControl() {
        return BackupService.getAsyncControl(BackupControl.class, BackupService.class);
    }

    /**
     * Runs on the backuper's thread for every progress or finish notification.
     */
    Observer<CancelableTask> observer = new Observer<CancelableTask>() {

        @Override
        public void update(CancelableTask cancelableTask) {
            final Backuper backuper = (Backuper) cancelableTask;
            // Unsubscribes after the final update, which is still handled below.
            if (backuper.done()) {
                backuper.removeObserver(this);
            }
            // Updates from a canceled run are dropped, so the notification that stop() cleared
            // does not come back.
            if (!backuper.canceled()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread because start() may have replaced the
                        // backuper between posting and running.
                        if (backuper == BackupService.this.backuper && backuper.started()) {
                            BackupService.this.resetNotification();
                            stateChangeObserver.notifyObservers(BackupService.this);
                        }
                    };
                });
            }
        }
    };

    private void showNotificationBackupEnabledButServiceNotAvailable(TorvozaAPI session) {
        Intent intent = new Library.Intent(BackupService.this, session);
        String tickerText = getText(R.string.upload_not_initialized).toString();
        String contentText = getString(R.string.service_not_available);
        createNotification(ERROR_NOTIFICATION_TAG, tickerText, contentText, intent,
                Notification.FLAG_AUTO_CANCEL);
    }

    private void showSigninNotification() {
        Intent intent = new Splash.Intent(BackupService.this, null);
        String tickerText = getText(R.string.upload_not_initialized).toString();
        String contentText = getString(R.string.signin_required);
        createNotification(ERROR_NOTIFICATION_TAG, tickerText, contentText, intent,
                Notification.FLAG_AUTO_CANCEL);
    }

    private void resetNotification() {
        String tickerText = null;
        String contentText;
        Intent intent;
        int notificationFlags;
        // A finished run gets a dismissible notification opening the import target; when nothing
        // was backed up, no notification is shown.
        if (backuper.done()) {
            if (backuper.getBackupCount() == 0) {
                return;
            }
            tickerText = getText(R.string.backup_finished_status).toString();
            contentText = getString(R.string.backup_finished);
            if (backuper.isErrors()) {
                contentText = getString(R.string.backup_finished_with_errors);
            }
            Entity backupService = backuper.getBackupService();
            intent = new Files.Intent(BackupService.this, backupService);
            notificationFlags = Notification.FLAG_AUTO_CANCEL;
        } else {
            File backedupNow = backuper.getBackedupNow();
            // Between files backedupNow is null, so the current notification is left as it is.
            if (backedupNow == null) {
                return;
            }
            contentText = getString(R.string.backuping, backedupNow.getName());
            // The ticker text is only set for the first file, which Backuper has counted before
            // it notifies, so later progress updates stay silent.
            if (backuper.getBackupCount() == 1) {
                tickerText = getText(R.string.backup_started_status).toString();
            }
            // A manual run's notification opens the stop dialog; an automatic run's opens the
            // import target's files.
            if (backuper.isManual()) {
                intent = new BackupCancelDialog.Intent(BackupService.this);
            } else {
                Entity backupService = backuper.getBackupService();
                intent = new Files.Intent(BackupService.this, backupService);
            }
            // Ongoing, so the user cannot clear it while the run lasts.
            notificationFlags = Notification.FLAG_ONGOING_EVENT;
        }
        createNotification(null, tickerText, contentText, intent, notificationFlags);
    }

    private void cancelErrorNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the tagged error notification that shares the progress id.
        notificationManager.cancel(BackupService.ERROR_NOTIFICATION_TAG, R.string.backuping);
    }

    /**
     * Show a notification.
     */
    private void createNotification(String tag, String tickerText, String contentText,
            Intent intent, int notificationFlags) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.idisk, tickerText,
                System.currentTimeMillis());
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the new
        // intent and its extras are used.
        PendingIntent contentIntent = PendingIntent.getActivity(BackupService.this, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        notification.flags |= notificationFlags;
        notification.setLatestEventInfo(getApplicationContext(), getText(R.string.import_title),
                contentText, contentIntent);

        // Send the notification.
        notificationManager.notify(tag, R.string.backuping, notification);
    }

    public static void destroyService() {
        Service.stopSelf(BackupService.class);
    }
}
