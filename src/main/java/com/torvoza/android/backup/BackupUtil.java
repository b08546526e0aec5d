/*
 * Handles one import session. It picks the target file service from preferences, loads the backup
 * record, and decides for each file whether its original or only an optimised version was uploaded
 * since it last changed. backup() uploads a supported file through Uploader and records the
 * outcome. stop() sets a flag and cancels the upload in progress. The record is cleared when the
 * signed-in user's email differs from the stored one.
 */
package com.torvoza.android.backup;

import android.content.Context;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.Entity;
import com.fenvilix.torvoza.api.EntityDecorator;
import com.fenvilix.torvoza.api.FileService;
import com.fenvilix.torvoza.api.TorvozaAPI;
import com.fenvilix.torvoza.api.TorvozaException;
import com.fenvilix.torvoza.api.media.MimeType;
import com.torvoza.android.pref.PrivatePreferences;
import com.torvoza.android.upload.Uploader;
import com.torvoza.android.util.DeviceUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;

public class BackupUtil {
    private FileService backupService;
    private TorvozaAPI torvozaAPI;
    private Context context;
    private BackedupFilesXml backedupFilesXml;
    private boolean stop;
    private Uploader uploader;

    /**
     * The service is chosen before the record is opened, so a missing service throws
     * ServiceBackupException before any file access.
     */
    public BackupUtil(TorvozaAPI torvozaAPI, Context context) throws Exception {
        if (!DeviceUtils.isExternalStorageMounted(context)) {
            throw new Exception("External storage no mounted");
        }

        this.torvozaAPI = torvozaAPI;
        this.context = context;
        chooseBackupService();
        backedupFilesXml = new BackedupFilesXml(context);
    }

    public void init() throws Exception {
        backedupFilesXml.init();
        String newUser = torvozaAPI.getUser().getEmail();
        // A different email clears every entry, so files recorded under another account are
        // uploaded again.
        if (!backedupFilesXml.getUserId().equals(newUser)) {
            backedupFilesXml.setUserId(newUser);
            backedupFilesXml.clearBackedupFiles();
        }
    }

    private void chooseBackupService() throws ServiceBackupException {
        PrivatePreferences privatePreferences = PrivatePreferences.get();
        backupService = privatePreferences.getImportService(torvozaAPI);
        if (backupService == null) {
            throw new ServiceBackupException();
        }
    }

    /**
     * Looks files up by name only, so same-named files in different folders share one entry.
     * Example: recorded time 1000, lastModified 2000 gives true, so the file counts as not backed
     * up.
     */
    private boolean isModified(File file) {
        Long backupTime = backedupFilesXml.getBackedUpFiles().get(file.getName());
        return backupTime == null || file.lastModified() > backupTime;
    }

    public boolean isOriginalBackedUp(File file) {
        // For an unmodified file, true means the original was uploaded and false means only an
        // optimised version was; unboxing relies on both record maps being filled together.
        return isModified(file) ? false : backedupFilesXml.getBackedUpOriginals().get(file.getName());
    }

    public boolean isOptimizationBackedup(File file) {
        return isModified(file) ? false : !backedupFilesXml.getBackedUpOriginals().get(file.getName());
    }

    public boolean isSupported(File file) {
        MimeType mimeType = MimeType.getMimeTypeFromFilename(file.getName());
        return mimeType.isImage() || mimeType.isVideo();
    }

    public void backup(File file) throws Exception {
        if (!isSupported(file)) {
            String extension = FilenameUtils.getExtension(file.getName());
            throw new Exception("Import supports only images and videos - not '" + extension + "'");
        }

        uploader = new Uploader(context, file, new BackupServiceEntity(backupService), false);
        // The stop flag is never reset, so once stop() is called every later backup() on this
        // instance throws.
        if (stop) {
            throw new Exception("Stop requested");
        }

        uploader.upload();

        // Reached only when upload() returns without throwing, so a failed file stays unrecorded
        // and is tried again on the next run.
        backedupFilesXml.put(file.getName(), uploader.isOriginalUploaded());
    }

    public Entity getBackupService() {
        return backupService;
    }

    public void stop() {
        stop = true;

        if (uploader != null) {
            uploader.cancel();
        }
    }

    /**
     * Forwards createFile to the wrapped service's three-argument form, with null as the first
     * argument.
     */
    private static class BackupServiceEntity extends EntityDecorator {
        public BackupServiceEntity(FileService entity) {
            super(entity);
        }

        @Override
        public AbstractFile createFile(File src, String original) throws IOException,
                TorvozaException {
            return ((FileService) getInner()).createFile(null, src, original);
        }
    }
}
