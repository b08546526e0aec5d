/*
 * Runs as a cancellable task that uploads one local file into an entity. It first creates the
 * remote file record, then, when a cache directory exists, sends previews built from the file, and
 * finally sends the original unless the Wi-Fi rule holds it back. Every transfer goes through
 * upload(File, String), which registers an UploadProgress with the shared cancel collection so
 * that cancelImpl can stop whichever transfer is running. If the task ends without success, the
 * constructor's observer deletes the remote record.
 */
package com.torvoza.android.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.Entity;
import com.fenvilix.torvoza.api.TorvozaAPI;
import com.fenvilix.torvoza.api.UploadProgress;
import com.fenvilix.torvoza.api.media.MimeType;
import com.fenvilix.torvoza.api.utils.CancelableCollection;
import com.fenvilix.torvoza.api.utils.CancelableTask;
import com.fenvilix.torvoza.api.utils.Observer;
import com.torvoza.android.ffmpeg.FfmpegUtil;
import com.torvoza.android.login.ConnectionUtils;
import com.torvoza.android.pref.PrivatePreferences;
import com.torvoza.android.util.DeviceUtils;
import com.torvoza.android.util.Log;

import de.wiredspace.JQTFaststart;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.logging.Level;

import org.apache.commons.io.IOUtils;

public class Uploader extends CancelableTask {

	/**
	 * Holds each UploadProgress started so far; cancelImpl cancels all of them.
	 */
	private CancelableCollection cancelables = new CancelableCollection();

	private File file;

	private Entity entity;

	private String origin;

	private File tmpDir;

	private boolean isManual;

	private boolean originalUploaded = false;

	private Context context;

	public Uploader(Context context, File src, Entity dst, boolean manual) {
		this.context = context;
		this.entity = dst;
		this.file = src;
		this.isManual = manual;
		origin = DeviceUtils.getPhoneId(context);
		tmpDir = DeviceUtils.getExternalCacheDir(context);
		// Removes the remote file when the upload did not finish successfully
		addObserver(new Observer<CancelableTask>() {
			public void update(CancelableTask worker) {
				// abstractFile stays null when createFile never returned, so then there is no
				// remote record to delete; a failed removal is only logged.
				if (done() && !finishedSuccessfuly() && abstractFile != null) {
					try {
						abstractFile.removeFile();
					} catch (Exception e) {
						TorvozaAPI.getLogger().log(Level.SEVERE,
								"Failed to remove remote file after Uploader did not finish", e);
					}
				}
			}

		});
	}

	public void upload() throws Exception {
		runUnsafe();
	}

	private AbstractFile abstractFile;

	@Override
	protected void runImpl() throws Exception {
		Log.i("Uploading file: " + file.getName());
		try {
			abstractFile = this.entity.createFile(file, origin);
			// One timestamp suffixes every temporary name of this run, so repeated uploads of a
			// file do not share cache files.
			long now = System.currentTimeMillis();
			if (tmpDir != null) {
				MimeType type = new MimeType(abstractFile.getMimetype());
				if (type.isImage()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(this.file.getAbsolutePath(), options);

					final int maxSize = 1024;
					final int outWidth = options.outHeight > options.outWidth ? options.outHeight : options.outWidth;
					// For a 3000x2000 image the longer side is 3000, giving floor(3000/1024) = 2
					// and a 1500x1000 decode; images under 1024 get 0, which the decoder treats as
					// 1.
					int inSampleSize = (int) Math.floor((outWidth / (double) maxSize));
					options = new BitmapFactory.Options();
					options.inSampleSize = inSampleSize;
					Bitmap thumbnail = BitmapFactory.decodeFile(this.file.getAbsolutePath(), options);
					if (thumbnail == null) {
						// Without previews, the original alone is sent below.
						Log.e("Could not decode image file: " + this.file.getAbsolutePath());
					} else {
						// Scales so the longer side is 1024 when not upscaling; the result serves
						// as both preview and thumbnail source, and may be the decoded bitmap itself.
						Bitmap tnBitmap = scale(thumbnail, maxSize, false);
						if (tnBitmap != thumbnail) {
							thumbnail.recycle();
						}
						thumbnail = tnBitmap;
						File thumbFile = new File(tmpDir, this.file.getName() + ".tn" + "_" + now);
						createThumbnail(thumbFile, thumbnail);
						upload(thumbFile, "tn");
						thumbFile.delete();

						File previewFile = new File(tmpDir, this.file.getName() + ".pv" + "_" + now);
						// The preview is the 1024-scaled image saved as a JPEG without cropping.
						save(thumbnail, previewFile);
						upload(previewFile, "pv");
						previewFile.delete();
						thumbnail.recycle();
					}
				} else if (type.isVideo()) {
					Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(this.file.getAbsolutePath(),
							MediaStore.Video.Thumbnails.MINI_KIND);
					File thumbFile = new File(tmpDir, this.file.getName() + ".tn" + "_" + now);
					// The platform gives no thumbnail for some videos; the rest is sent without it.
					if (thumbnail != null) {
						createThumbnail(thumbFile, thumbnail);
						upload(thumbFile, "tn");
						thumbFile.delete();
					}

					// Transcoding writes one file and the faststart pass writes a second; only the
					// second is sent.
					File destination = new File(tmpDir, this.file.getName() + "_" + now + ".mp4");
					File destinationFaststart = new File(tmpDir, this.file.getName() + "_" + now + "_qt" + ".mp4");

					try {
						FfmpegUtil.transcode(this.context, this.file, destination);
						JQTFaststart.main(new String[] { destination.getAbsolutePath(),
								destinationFaststart.getAbsolutePath() });
						upload(destinationFaststart, "st");
						destination.delete();
						destinationFaststart.delete();
					} catch (Exception e) {
						// A failed transcode or send is logged and swallowed, so the original
						// below is still uploaded.
						Log.e("Transcoding failed", e);
						destination.delete();
						destinationFaststart.delete();
					}
				}
			}
			// The original is sent for manual uploads, on Wi-Fi, or when the preference does not
			// limit originals to Wi-Fi; otherwise the run ends after the previews with
			// originalUploaded still false.
			if (isManual || ConnectionUtils.isOnWifi(context) || !PrivatePreferences.get().isOriginalOnWifiOnly()) {
				upload(this.file, null);
				originalUploaded = true;
			}
			Log.i("Uploading file finished: " + file.getName());
		} catch (Exception e) {
			Log.i("Uploading file failed: " + file.getName(), e);
			throw e;
		}

	}

	/**
	 * Each transfer is added to cancelables before the blocking upload() call, so a cancel during
	 * it reaches the transfer; the original is sent with a null suffix.
	 */
	private void upload(File file, String urlSuffix) throws Exception {
		UploadProgress progress = new UploadProgress(abstractFile.getApiURL(), abstractFile.getSession(), file,
				abstractFile, abstractFile.getMimetype(), urlSuffix);
		cancelables.add(progress);
		progress.upload();
	}

	@Override
	protected void cancelImpl() {
		cancelables.cancel();
	}

	private void createThumbnail(File thumbFile, Bitmap original) throws Exception {
		// Scale and crop
		Bitmap scaled = scale(original, 160, true);
		Bitmap cropped = cropToSquare(scaled);
		// Scaling or cropping gives back the same bitmap when it already has that size.
		if (scaled != cropped && scaled != original) {
			scaled.recycle();
		}

		// Compress
		save(cropped, thumbFile);
		if (cropped != original) {
			cropped.recycle();
		}
	}

	/**
	 * Without upscale the longer side becomes minSize, and with upscale the shorter side does,
	 * keeping the aspect ratio. For example, 1000x1500 with minSize 1024 and no upscale gives
	 * factor 1.5, first 1024x1536, then, since height exceeds width, 682x1024.
	 */
	private Bitmap scale(Bitmap bitmap, int minSize, boolean upscale) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		double factor = height / (double) width;

		width = minSize;
		height = (int) (minSize * factor);
		if ((upscale && height < width) || (!upscale && height > width)) {
			height = minSize;
			width = (int) (minSize * (1 / factor));
		}

		return Bitmap.createScaledBitmap(bitmap, width, height, false);
	}

	private void save(Bitmap cropped, File thumbFile) throws FileNotFoundException, Exception {
		FileOutputStream stream = new FileOutputStream(thumbFile);
		try {
			// Quality 100 is the JPEG maximum; a false result from compress becomes an exception,
			// and the stream is closed either way.
			if (!cropped.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
				throw new Exception("Error comparessing to thumbnail");
			}
		} finally {
			IOUtils.closeQuietly(stream);
		}
	}

	private Bitmap cropToSquare(Bitmap bitmap) {
		int min = Math.min(bitmap.getHeight(), bitmap.getWidth());
		// The offsets split the surplus evenly; for 240x160, min is 160, x=40 and y=0.
		int x = (bitmap.getWidth() - min) / 2;
		int y = (bitmap.getHeight() - min) / 2;
		return Bitmap.createBitmap(bitmap, x, y, min, min);
	}

	/**
	 * True only after the original itself was sent, not when the Wi-Fi rule skipped it.
	 */
	public boolean isOriginalUploaded() {
		return originalUploaded;
	}
}
