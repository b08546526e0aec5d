/*
 * Runs file downloads in the background and reports each one through a status-bar notification.
 * download places the target file in a folder on external storage, registers a Downloader for it
 * in the downloads map, posts an ongoing notification and starts the downloader on a new thread.
 * An observer then replaces that notification with a success or error one, or removes it on
 * cancel, and drops the map entry once the task is done. cancel and onDestroy remove entries and
 * cancel their downloaders. All notifications for one file share the id file.getName().hashCode(),
 * so each new state replaces the previous one.
 */
package com.torvoza.android.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.media.MimeType;
import com.fenvilix.torvoza.api.utils.CancelableTask;
import com.fenvilix.torvoza.api.utils.Observer;
import com.torvoza.android.R;
import com.torvoza.android.base.EmptyActivty;
import com.torvoza.android.base.Service;
import com.torvoza.android.general.DialogUtils;
import com.torvoza.android.util.DeviceUtils;
import com.torvoza.android.util.Downloader;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadService extends Service implements DownloadControl {

    /**
     * Holds one entry per file being downloaded, from download until the observer sees the task
     * done or cancel removes it. The destination File is the key, so two downloads with the same
     * name share one key.
     */
    private ConcurrentHashMap<File, Downloader> downloads = new ConcurrentHashMap<File, Downloader>();
    /**
     * Cached folder, created on first use while storage is mounted.
     */
    private File downloadFolder = null;
    
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // ConcurrentHashMap key sets tolerate removal during iteration, so cancel can remove each
        // entry while this loop runs.
        Set<File> files = downloads.keySet();
        for (File file : files) {
            cancel(file);
        }
    }

    @Override
    public void cancel(File file) {
        // Removing before cancelling means a repeated cancel, or one that arrives after the
        // observer removed a finished download, finds null and shows the finished-while-canceled
        // toast.
        Downloader downloader = downloads.remove(file);
        if(downloader == null) {
            DialogUtils.showToast(DownloadService.this, R.string.download_finished_while_canceled);
            return;
        }
        downloader.cancel();
        // If the downloader had already completed and so does not report itself canceled, the same
        // toast tells the user the file arrived anyway.
        if(!downloader.canceled()) {
            DialogUtils.showToast(DownloadService.this, R.string.download_finished_while_canceled);
        }
    }

    private File getDownloadFolder() {
        // Returns null whenever storage is unmounted, even when a folder was cached earlier.
        if(!DeviceUtils.isExternalStorageMounted(this)) {
            return null;
        }
        if(downloadFolder == null) {
            // The result of mkdirs is not checked; the folder is cached and returned either way.
            downloadFolder = new File(Environment.getExternalStorageDirectory(), "Torvoza-downloads");
            downloadFolder.mkdirs();
        }
        return downloadFolder;
    }

    @Override
    public void download(final AbstractFile abstractFile) {
        if(getDownloadFolder() == null) {
            DialogUtils.showToast(DownloadService.this, R.string.sd_card_not_mounted);
            return;
        }
        // Only the source's name decides the target, so two sources with the same name map to the
        // same file and the second one is refused below.
        final File file = new File(getDownloadFolder(), abstractFile.getName());
        if(downloads.containsKey(file)) {
            DialogUtils.showToast(DownloadService.this, R.string.download_file_already_being_downloaded);
            return;
        }
        Downloader downloader = new Downloader(abstractFile.getFileUrl(), file);
        // Each update chooses one outcome: cancellation removes the ongoing notification, while an
        // error or a success replaces it through the shared id. Once the task is done, the
        // observer unregisters itself and removes the map entry, so the same name can be
        // downloaded again.
        downloader.addObserver(new Observer<CancelableTask>() {

            @Override
            public void update(CancelableTask downloader) {
                if(downloader.canceled()) {
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    mNotificationManager.cancel(file.getName().hashCode());
                } else if (downloader.getError() != null) {
                    createErrorNotification(file);
                } else if (downloader.finishedSuccessfuly()) {
                    createFinishNotification(file);
                }
                if(downloader.done()) {
                    downloader.removeObserver(this);
                    DownloadService.this.downloads.remove(file);
                }
            }
        });
        // The entry is stored before the thread starts, so the observer's removal on completion
        // always finds it.
        downloads.put(file, downloader);
        createStartNotification(file);
        new Thread(downloader).start();
    }
    
    
    /**
     * Builds the ongoing notification; tapping it opens DownloadCancelDialog for this file.
     */
    private void createStartNotification(File file) {
        String text = getString(R.string.downloading, file.getName());
        Notification notification = new Notification(R.drawable.menu_download, text, System.currentTimeMillis());

        Intent notificationIntent = new DownloadCancelDialog.Intent(this, file);
        // NEW_TASK is required because the activity is started from outside any activity.
        notificationIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        // One request code per file, so each notification keeps its own file's intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, file.getName().hashCode(), notificationIntent, 0);

        // FLAG_ONGOING_EVENT keeps the user from clearing the notification while the download
        // runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.setLatestEventInfo(getApplicationContext(), getString(R.string.torvoza_download), file.getName(),
            contentIntent);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int id = file.getName().hashCode();
        mNotificationManager.notify(id, notification);
    }

    
    /**
     * Builds the success notification; tapping it opens the downloaded file in a viewer chosen by
     * the MIME type guessed from its name.
     */
    private void createFinishNotification(File file) {
        String text = getString(R.string.download_finished, file.getName());
        Notification notification = new Notification(R.drawable.accept, text, System.currentTimeMillis());

        Intent notificationIntent = new Intent(android.content.Intent.ACTION_VIEW);
        MimeType mimeType = MimeType.getMimeTypeFromFilename(file.getName());
        notificationIntent.setDataAndType(Uri.fromFile(file), mimeType.getMimetype());
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(notificationIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if(resInfos.isEmpty()) {
            notificationIntent.setDataAndType(Uri.fromFile(file), "*/*");
        }

        notificationIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, file.getName().hashCode(), notificationIntent, 0);

        notification.setLatestEventInfo(getApplicationContext(), getString(R.string.torvoza_download_successful),
            file.getName(), contentIntent);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int id = file.getName().hashCode();
        mNotificationManager.notify(id, notification);
    }

    /**
     * Builds the error notification; it opens EmptyActivty when tapped.
     */
    private void createErrorNotification(File file) {
        String text = getString(R.string.download_error, file.getName());
        Notification notification = new Notification(R.drawable.delete, text, System.currentTimeMillis());
        Intent notificationIntent = new EmptyActivty.Intent(this);
        notificationIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, file.getName().hashCode(), notificationIntent, 0);

        // FLAG_AUTO_CANCEL makes the notification disappear once tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(getApplicationContext(), getString(R.string.torvoza_download_unsuccessful),
            file.getName(), contentIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int id = file.getName().hashCode() ;
        mNotificationManager.notify(id, notification);
    }

    /**
     * These static helpers delegate to the base Service class's static methods, passing this
     * service class.
     */
    public static void runAsync(Observer<DownloadService> observer) {
        runAsync(DownloadService.class, observer);
    }
    
    public static DownloadControl getAsyncDownloadControl() {
        return getAsyncControl(DownloadControl.class, DownloadService.class);
    }

    public static void destroyService() {
        stopSelf(DownloadService.class);
    }
}
