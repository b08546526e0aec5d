package com.torvoza.android.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvoza.android.download.DownloadService;
import com.torvoza.android.upload.UploadService;
import com.torvoza.android.util.Log;

/**
 * Starts the backup when an external storage is mounted and closes services when
 * it is removed (SD-Card for example)
 *
 */
public class ExternalStorageIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("In ExternalStorageIntentReceiver.onReceive.1");
		// A mount starts the backup. Removal and unmount are handled alike. Any other action is
		// ignored.
		if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
			BackupService.getAsyncBackupControl().start(false);
		} else if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)
				|| intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {

			// Backup is stopped first, then the download and upload services are shut down as
			// well.
			BackupService.getAsyncBackupControl().stop();
			DownloadService.destroyService();
			UploadService.destroyService();
		}
	}

}
