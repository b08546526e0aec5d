/*
 * Reacts to each received broadcast by getting the backup service asynchronously and stopping its
 * current run, manual ones included. It then starts an automatic run when internet is available;
 * start() itself checks connectivity and storage again.
 */
package com.torvoza.android.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvilix.torvoza.api.utils.Observer;
import com.torvoza.android.login.ConnectionUtils;
import com.torvoza.android.util.Log;

public class ConnectivityIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("In ConnectivityIntentReceiver.onReceive.1");
        BackupService.runAsync(new Observer<BackupService>() {
            @Override
            public void update(BackupService backupService) {
                Log.i("In ConnectivityIntentReceiver.onReceive.2");
                backupService.stop();
                if (ConnectionUtils.isInetAvailable()) {
                    backupService.start(false);
                }
            }
        });
    }
}
