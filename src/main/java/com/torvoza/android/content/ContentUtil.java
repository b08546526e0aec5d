/*
 * Opens a file in the viewer that fits its category. Images go to an in-app viewer over the image
 * files of the surrounding list; video and audio must first pass a premium license check;
 * document-like types are downloaded into the external cache and handed to an outside app by mime
 * type. The clicked file's position is looked up again in the category-filtered list, because
 * filtering shifts indexes. The downloaded copy is deleted when the outside viewer returns.
 */
package com.torvoza.android.content;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.AbstractFile.Category;
import com.fenvilix.torvoza.api.iterator.CategoryFilterIterator;
import com.fenvilix.torvoza.api.iterator.DataList;
import com.torvoza.android.R;
import com.torvoza.android.base.Activity;
import com.torvoza.android.base.ActivityResultHandler;
import com.torvoza.android.general.DialogUtils;
import com.torvoza.android.list.DataListUiThread;
import com.torvoza.android.music.MusicService;
import com.torvoza.android.music.PlaybackActivity;
import com.torvoza.android.util.DeviceUtils;
import com.torvoza.android.util.Downloader;
import com.torvoza.android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class ContentUtil  {
	
	public static boolean isViewable(AbstractFile file){
		final boolean viewable;
		// Unknown-category files still count as viewable when their lower-cased name ends in 3gp,
		// so clip.3GP is viewable and notes.xyz is not.
		if(file.getCategory().equals(Category.Unknown) && !file.getName().toLowerCase().endsWith("3gp")){
			viewable = false;
		}else{
			viewable = true;
		}
		return viewable;
	}
	
	public static void view(Activity activity, AbstractFile file) {
		List<AbstractFile> list = new ArrayList<AbstractFile>();
		list.add(file);
		// A single file is viewed as a one-item list at position 0.
		view(activity, list, 0);
	}

	/**
	 * The position indexes the unfiltered list and must be valid, or list.get throws.
	 */
	public static void view(final Activity activity, final List<AbstractFile> list, final int position) {
		final AbstractFile file = list.get(position);
		final Category category = file.getCategory();

		if (Category.Image.equals(category)) {
			@SuppressWarnings("unchecked")
			CategoryFilterIterator filterIterator = new CategoryFilterIterator(list.iterator(), Category.Image);
			DataListUiThread<AbstractFile> dataList = new DataListUiThread<AbstractFile>(filterIterator, 32, position);
			int newPosition = position(dataList, list.get(position));
			SimpleImageViewer.Intent simpleImageViewIntent = new SimpleImageViewer.Intent(activity, dataList, newPosition);
			activity.startActivity(simpleImageViewIntent);
		} else if (Category.Video.equals(category)) {
			
			 new PremiumLicenseCheck(activity, file){
				@Override
				protected void onResult(Boolean allowed) {
					// Calling super keeps the premium message for files that may not be played.
					super.onResult(allowed);
					if(allowed){
					    new VideoPlayingLogic(activity, file).playMovie();
					}
				}
			 }.run();
			
		} else if (Category.Music.equals(category) || Category.Sound.equals(category)) {
			
			new PremiumLicenseCheck(activity, file){
				@Override
				protected void onResult(Boolean allowed) {
					super.onResult(allowed);
					if(allowed){
						@SuppressWarnings("unchecked")
						DataList<AbstractFile> dataList = new DataList<AbstractFile>(
						       new CategoryFilterIterator(list.iterator(), category),
						       32,
						       position);
						int newPosition = ContentUtil.position(dataList, list.get(position));
						MusicService.getAsyncMusicControl().play(newPosition, dataList);
						final PlaybackActivity.Intent intent = new PlaybackActivity.Intent(activity);
						activity.startActivity(intent);
					}
				}
			 }.run();
			
		} else if (Category.Text.equals(category) || Category.Excel.equals(category) || Category.PowerPoint.equals(category) || Category.Word.equals(category) || Category.Pdf.equals(category) || Category.Archive.equals(category)) {
			
		    // Document and archive types have no in-app viewer and are opened by an outside app.
		    downloadAndView(activity, file);
			
		} else if(Category.Unknown.equals(category)){
			DialogUtils.showToast(activity, activity.getString(R.string.file_cannot_be_viewed), Toast.LENGTH_SHORT);
		}else{
			// Reached only for a category that none of the branches above names.
			Log.e("Should not get here. Mimetype:" + file.getMimetype());
		}
	}

	/**
	 * Returns the first index whose id equals the item's id, or -1 when none matches; for ids [a,
	 * b, c] and item b the loop stops at 1.
	 */
	public static int position(DataList<AbstractFile> dataList, AbstractFile item) {
		int i = 0;
		int n = -1;
		for (i = 0; i < dataList.size(); i++) {
			if (item.getId().equals(dataList.get(i).getId())) {
				n = i;
				break;
			}
		}
		return n;
	}

	private static void downloadAndView(final Activity activity, final AbstractFile file) {
		
		// The download needs the external cache directory, so an unmounted card stops here with a
		// dialog.
		if(!DeviceUtils.isExternalStorageMounted(activity)){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setNeutralButton(R.string.dismiss, null);
			builder.setMessage(R.string.sd_card_not_mounted);
			android.app.AlertDialog    dialog = builder.create();
			dialog.show();
		}else{	
			// The viewer app check comes first, so nothing is downloaded when no app can open the
			// type.
			if(validateExternalAppExists(activity, file)){

				final File cacheDir = activity.getExternalCacheDir();
				// getName strips any directory part from the server-given name, and the check
				// below rejects any path whose canonical parent is not the cache directory.
				final File savedFile = new File(cacheDir, FilenameUtils.getName(file.getName()));
				if(!isDirectChild(cacheDir, savedFile)){
					DialogUtils.showToast(activity, R.string.server_error);
					return;
				}

				DialogUtils.showProgressDialog(activity, activity.getString(R.string.downloading, file.getName()));

				new AsyncTask<Object,Object,Boolean>(){

					@Override
					protected Boolean doInBackground(Object... params) {
						try{
							Downloader downloader = new Downloader(file.getFileUrl(), savedFile);
							downloader.download();
						}catch(Exception e){
							Log.e("", e);
							return false;
						}

						return true;
					}

					@Override
					protected void onPostExecute(Boolean success){
						DialogUtils.dismissProgressDialog();
						// The file must also exist after the download; otherwise the error toast
						// is shown.
						if(success && savedFile != null && savedFile.exists()){
							new ActivityResultHandler<Object>(activity){

								@Override
								protected void onResult(Object result) {	}

								@Override
								protected android.content.Intent createIntent() {
									android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(savedFile), file.getMimetype());
									return intent;
								}

								@Override
								protected void onActivityResult(int resultCode, android.content.Intent data) {
									//fire and forget deletion of the downloaded copy
									try{
										if(savedFile.exists()){
											savedFile.delete();
										}
									}catch(Exception e){
										Log.e("", e);
									}
								}
							}.run();
						}else{
							DialogUtils.showToast(activity, R.string.server_error);
						}
					}

				}.execute();

			}
		}
	}

	private static boolean isDirectChild(File dir, File child) {
		try{
			// A null directory is compared as the canonical working directory. Canonical paths
			// resolve .. and symbolic links before the parents are compared, and any IO failure
			// counts as not a child.
			File base = (dir != null ? dir : new File("")).getCanonicalFile();
			File parent = child.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(base);
		}catch(IOException e){
			Log.e("", e);
			return false;
		}
	}

	private static boolean validateExternalAppExists(final Activity activity, AbstractFile file) {
		boolean result = false;

		/*
		 * Query for activities able to view this mimetype.
		 */
		android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
		intent.setType(file.getMimetype());

		final PackageManager packageManager = activity.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		if(list.isEmpty()){
			DialogUtils.showToast(activity, activity.getString(R.string.file_cannot_be_viewed_mimetype, file.getMimetype()), Toast.LENGTH_LONG);
		}else{
			result = true;
		}
		
		return result;
	}
	
}
