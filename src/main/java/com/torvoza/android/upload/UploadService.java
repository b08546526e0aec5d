/*
 * Tracks one Uploader per file in a shared map and mirrors each upload's state in a notification
 * whose id is the file's hash code. upload checks the file, attaches an observer, records the
 * uploader, posts an ongoing notification and runs the uploader on a new thread. The observer
 * swaps in a finish or error notification, or removes it on cancel, and drops the map entry once
 * the task is done. cancel and onDestroy also remove entries and stop the uploader, so either side
 * may remove an entry first.
 */
package com.torvoza.android.upload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.fenvilix.torvoza.api.Entity;
import com.fenvilix.torvoza.api.utils.CancelableTask;
import com.fenvilix.torvoza.api.utils.Observer;
import com.torvoza.android.R;
import com.torvoza.android.base.EmptyActivty;
import com.torvoza.android.base.Service;
import com.torvoza.android.files.Files;
import com.torvoza.android.general.DialogUtils;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service which starts one {@link Uploader} for each file. It does not allow to upload the same file multiple times.
 */
public class UploadService extends Service implements UploadControl {

	/**
	 * An entry lives from upload until the observer sees the task done or cancel removes it; while
	 * it exists, a second upload of the same file is refused.
	 */
	private ConcurrentHashMap<File, Uploader> uploads = new ConcurrentHashMap<File, Uploader>();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The key set of a ConcurrentHashMap can be iterated while cancel removes entries from it.
		Set<File> uploads = this.uploads.keySet();
		for (File file : uploads) {
			cancel(file);
		}
	}

	public void cancel(File file) {
		// A null here means the observer already removed the entry because the upload ended, so
		// there is nothing left to stop.
		Uploader uploader = uploads.remove(file);
		if (uploader == null) {
			DialogUtils.showToast(this, R.string.upload_finished_while_canceled);
		} else {
			uploader.cancel();
			// If canceled() still reports false after cancel, the user gets the same message as
			// for a missing entry.
			if (!uploader.canceled()) {
				DialogUtils.showToast(this, R.string.upload_finished_while_canceled);
			}
		}
	}

	public void upload(final Entity entity, final File file) {
		if (file == null || !file.exists()) {
			DialogUtils.showToast(this, R.string.file_not_found);
			return;
		}
		if (uploads.containsKey(file)) {
			DialogUtils.showToast(this, R.string.upload_file_already_being_uploaded);
			return;
		}
		// Manual is passed as true, so the original is sent whatever the Wi-Fi preference says.
		final Uploader uploader = new Uploader(this, file, entity, true);
		uploader.addObserver(new Observer<CancelableTask>() {
			public void update(CancelableTask uploader) {
				// Cancel is tested before error and success, so a cancelled upload only loses its
				// notification.
				if (uploader.canceled()) {
					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					notificationManager.cancel(file.hashCode());
				} else if (uploader.getError() != null) {
					createErrorNotification(file);
				} else if (uploader.finishedSuccessfuly()) {
					createFinishNotification(entity, file);
				}
				// Once done, the observer unregisters itself and frees the file for a new upload.
				if (uploader.done()) {
					uploader.removeObserver(this);
					uploads.remove(file);
				}
			}
		});
		// Stored before the thread starts, so a cancel arriving right after this call finds the
		// uploader.
		uploads.put(file, uploader);
		createStartNotification(file);
		new Thread(uploader).start();
	}

	public Uploader getUploader(File file) {
		return uploads.get(file);
	}

	private void createStartNotification(File file) {
		String ticker = getString(R.string.uploading, file.getName());
		Notification notification = new Notification(R.drawable.menu_upload, ticker, System.currentTimeMillis());

		Intent intent = new UploadCancelDialog.Intent(this, file);
		// The file hash as request code keeps each file's pending intent apart; FLAG_CANCEL_CURRENT
		// replaces only an earlier one for the same file.
		PendingIntent contentIntent = PendingIntent.getActivity(this, file.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// The ongoing flag keeps the user from clearing the notification while the upload runs;
		// tapping it opens the cancel dialog.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		notification.setLatestEventInfo(getApplicationContext(), this.getText(R.string.upload_notification_title),
				file.getName(), contentIntent);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// All three notification kinds share this id, so each replaces the previous one for the
		// same file.
		int notificationId = file.hashCode();
		notificationManager.notify(notificationId, notification);
	}

	private void createFinishNotification(Entity entity, File file) {
		String ticker = getString(R.string.upload_finished, file.getName());
		Notification notification = new Notification(R.drawable.accept, ticker, System.currentTimeMillis());

		Intent intent = new Files.Intent(this, entity);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// Auto-cancel removes the notification when it is tapped, which opens the Files screen for
		// the target entity.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.setLatestEventInfo(getApplicationContext(),
				this.getText(R.string.upload_succesful_notification_title), file.getName(), contentIntent);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		int notificationId = file.hashCode();
		notificationManager.notify(notificationId, notification);
	}

	private void createErrorNotification(File file) {
		String ticker = getString(R.string.upload_error, file.getName());
		Notification notification = new Notification(R.drawable.delete, ticker, System.currentTimeMillis());

		Intent intent = new EmptyActivty.Intent(this);
		// Tapping the error notification opens EmptyActivty and clears the notification.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.setLatestEventInfo(getApplicationContext(),
				this.getText(R.string.upload_unsuccessful_notification_title), file.getName(), contentIntent);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		int notificationId = file.hashCode();
		notificationManager.notify(notificationId, notification);
	}

	public static void destroyService() {
		Service.stopSelf(UploadService.class);
	}

	public static void runAsync(Observer<UploadService> observer) {
		Service.runAsync(UploadService.class, observer);
	}

	/**
	 * UploadCancelDialog cancels uploads through this static accessor.
	 */
	public static UploadControl getAsyncUploadControl() {
		return getAsyncControl(UploadControl.class, UploadService.class);
	}

}
