/*
 * Walks the DCIM tree on its own thread and uploads each supported, non-hidden file that the
 * record does not show as backed up. Before each upload it rechecks shouldRun(), counts the file,
 * sets it as the current file and notifies observers; BackupService uses these notifications for
 * progress. init() with a session must run before the thread starts. Cancelling is forwarded to
 * BackupUtil so an upload in progress stops. Fields the service reads from other threads are
 * volatile.
 */
package com.torvoza.android.backup;

import android.content.Context;
import android.os.Environment;

import com.fenvilix.torvoza.api.Entity;
import com.fenvilix.torvoza.api.TorvozaAPI;
import com.fenvilix.torvoza.api.utils.CancelableTask;
import com.torvoza.android.login.ConnectionUtils;
import com.torvoza.android.pref.PrivatePreferences;
import com.torvoza.android.util.Log;

import java.io.File;

public class Backuper extends CancelableTask {
    private Context context;
    private BackupUtil backupUtil;
    private volatile File backedupNow;
    private volatile boolean errors;
    private volatile int backupCount = 0;
    /**
     * Cleared when a file that has not even an optimised version is skipped by a stop or fails.
     */
    private boolean allOptimizationsBackedUp = true;
    /**
     * Set by BackupService before the session arrives, so a run counts as active from that point.
     */
    private boolean preInit = false;
    private volatile boolean manual;

    Backuper(boolean manual, Context context) {
        this.manual = manual;
        this.context = context;
    }

    void init(TorvozaAPI session) throws Exception {
        backupUtil = new BackupUtil(session, context);
        backupUtil.init();
    }

    @Override
    protected void runImpl() {
        try {
            File sdcard = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            // If DCIM cannot be listed, listFiles() yields null and the loop throws, which ends
            // the run here with only a log entry.
            backupDir(sdcard);
        } catch (Exception e) {
            Log.e("", e);
        }
    }

    @Override
    protected void cancelImpl() {
        if (backupUtil != null) {
            backupUtil.stop();
        }
    }

    private void backupDir(File file) {
        for (File child : file.listFiles()) {
            if (child.getName().startsWith(".")) {
            } else if (child.isDirectory()) {
                backupDir(child);
            } else {
                // A file qualifies if it is supported, its original is not uploaded, and it either
                // has no optimised version yet, originals are not limited to Wi-Fi, or the device
                // is on Wi-Fi. Example: optimised version uploaded, Wi-Fi-only originals, mobile
                // data, so the file is skipped.
                if (backupUtil.isSupported(child)
                        && !backupUtil.isOriginalBackedUp(child)
                        && (!backupUtil.isOptimizationBackedup(child)
                                || !PrivatePreferences.get().isOriginalOnWifiOnly() || ConnectionUtils
                                .isOnWifi(context))) {
                    // Checked per file, so a cancel or a preference change stops the walk before
                    // the next upload. The return leaves only this directory, but parent
                    // directories hit the same check at their next qualifying file.
                    if (!shouldRun()) {
                        if (!backupUtil.isOptimizationBackedup(child)) {
                            allOptimizationsBackedUp = false;
                        }
                        return;
                    }

                    try {
                        // Counted before notifying, so the first progress update sees a count of 1
                        // and shows the start ticker.
                        backupCount++;
                        this.backedupNow = child;
                        Log.i("Backing up file: " + child.getName());
                        notifyObservers(this);
                        backupUtil.backup(child);
                        Log.i("Backing up file: " + child.getName() + " - Finished");

                    } catch (Exception e) {
                        Log.e("Backing up file: " + child.getName() + " - Failed", e);
                        errors = true;
                        if (!backupUtil.isOptimizationBackedup(child)) {
                            allOptimizationsBackedUp = false;
                        }
                    }
                    // Cleared after each file, whether it succeeded or failed.
                    this.backedupNow = null;
                }
            }
        }
    }

    /**
     * Manual runs ignore the enabled and Wi-Fi-only preferences; only cancellation stops them.
     */
    boolean shouldRun() {
        if (canceled()) {
            return false;
        }

        if (manual) {
            return true;
        }

        PrivatePreferences prefs = PrivatePreferences.get();

        if (!prefs.backupEnabled()) {
            Log.i("Import disabled, thus not started");
            return false;
        }

        if (prefs.isWifiOnly()) {
            if (!ConnectionUtils.isOnWifi(context)) {
                Log.i("Import set to wifi only, thus not started");
                return false;
            }
        }

        return true;
    }

    public File getBackedupNow() {
        return backedupNow;
    }

    public boolean isErrors() {
        return errors;
    }

    public int getBackupCount() {
        return backupCount;
    }

    public Entity getBackupService() {
        return backupUtil.getBackupService();
    }

    public boolean isManual() {
        return manual;
    }

    public boolean isAllOptimizationsBackedUp() {
        return allOptimizationsBackedUp;
    }

    public void setPreInit() {
        preInit = true;
    }

    public boolean isPreInitSet() {
        return preInit;
    }
}
