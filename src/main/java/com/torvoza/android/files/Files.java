/*
 * Lists the files of the entity carried in this activity's intent. From this screen the user can
 * upload an image picked through the system chooser, create a folder, refresh, search, and act on
 * a file from a long-press menu. Folder creation and upload both check for a name clash first:
 * against the loaded list if it has finished loading, otherwise by walking a fresh file iterable
 * on a background task. Uploads run through UploadService, and each returned uploader is kept in a
 * queue and watched by one shared observer that refreshes the list on success. That observer is
 * attached in onResume and detached in onPause, and onResume catches up on uploads that finished
 * while paused.
 */
package com.torvoza.android.files;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.Album;
import com.fenvilix.torvoza.api.Entity;
import com.fenvilix.torvoza.api.OwnerFile;
import com.fenvilix.torvoza.api.SharedFile;
import com.fenvilix.torvoza.api.entity.Searchable;
import com.fenvilix.torvoza.api.utils.CancelableTask;
import com.fenvilix.torvoza.api.utils.Observer;
import com.torvoza.android.MemoryIntent;
import com.torvoza.android.R;
import com.torvoza.android.base.Activity;
import com.torvoza.android.content.ContentUtil;
import com.torvoza.android.download.DownloadService;
import com.torvoza.android.general.DialogUtils;
import com.torvoza.android.list.DataListUiThread;
import com.torvoza.android.list.FileListActivity;
import com.torvoza.android.list2.BinderComposite;
import com.torvoza.android.list2.ListDataAdapter;
import com.torvoza.android.printing.PrintActivity;
import com.torvoza.android.sharing.RemoveMeFromShare;
import com.torvoza.android.sharing.RemoveMeFromShareConfirmation;
import com.torvoza.android.sharing.SaveShareAction;
import com.torvoza.android.sharing.ShareLinkAction;
import com.torvoza.android.sharing.StopSharingConfirmation;
import com.torvoza.android.upload.UploadService;
import com.torvoza.android.upload.Uploader;
import com.torvoza.android.util.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Files extends FileListActivity<AbstractFile> {
    
    /**
     * onActivityResult uses this request code to recognise the chooser's result and passes every
     * other code to the superclass.
     */
    private static final int FILE_CHOOSE_REQUEST_CODE = 10;

    /**
     * Holds the uploaders started here that have not yet been seen as done. Entries leave when the
     * shared observer sees done() or when onResume finds them done. The queue is touched from
     * observer callbacks as well as from lifecycle methods.
     */
    private ConcurrentLinkedQueue<Uploader> uploaders = new ConcurrentLinkedQueue<Uploader>();

    /**
     * One observer is shared by every tracked uploader. On each update, a done uploader
     * unsubscribes it and leaves the queue, and a successful one also triggers a list refresh
     * unless the activity is finishing. Because refresh posts to the UI thread, this works
     * whatever thread calls update.
     */
    private Observer<CancelableTask> uploadFinishedObserver = new Observer<CancelableTask>() {
		@Override
		public void update(CancelableTask uploader) {
			if (uploader.done()) {
				uploader.removeObserver(this);
				uploaders.remove(uploader);
			}
			if (uploader.finishedSuccessfuly() && !isFinishing()) {
				refresh();
			}
		}
    };

    /**
     * Adds nothing to the superclass setup.
     */
    @Override
    protected void onCreateSpecific(Bundle savedInstanceState) {
    	super.onCreateSpecific(savedInstanceState);
    }
    
	@Override
	protected void customTitle() {
        // getIntent rewraps the platform intent on first use, so the entity is available here even
        // when the activity was started with a plain intent.
        Entity entity = getIntent().getEntity();

        TextView titleText = (TextView)findViewById(R.id.title);
        titleText.setText(entity.getName());
	}
    
    /**
     * Carries the listed entity through MemoryIntent instead of extras. The private constructor
     * lets getIntent rewrap the intent the platform hands back, and the public one is used to open
     * a subfolder in a new instance of this activity.
     */
    public static class Intent extends MemoryIntent<Entity> {
        public Intent(Context packageContext, Entity entity) {
            super(packageContext, entity, Files.class);
        }

        private Intent(android.content.Intent intent) {
            super(intent);
        }

        public Entity getEntity() {
            return getInstance();
        }

        public void setEntity(Entity entity) {
            setInstance(entity);
        }
    }

    /**
     * Items depend on the entity: upload and new folder appear only for physical containers,
     * refresh only when the entity does not require a full refresh, and search only for Searchable
     * entities. Returning true lets the menu be shown even when no item was added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// only show upload option for real folders
    	if(getIntent().getEntity().isPhysicalContainer()){
	        MenuItem uploadMenuItem = menu.add(R.string.menu_upload);
	        uploadMenuItem.setIcon(R.drawable.menu_upload);
	        uploadMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	
	            @Override
	            public boolean onMenuItemClick(MenuItem item) {
	                chooseAndUpload();
	                return true;
	            }
	        });
	        // The variable is reused for the second item, and each item keeps its own listener.
	        uploadMenuItem = menu.add(R.string.menu_new_f);
	        uploadMenuItem.setIcon(R.drawable.menu_new_f);
	        uploadMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	
	            @Override
	            public boolean onMenuItemClick(MenuItem item) {
	                popNewFolderDialog();
	                return true;
	            }
	        });
    	}
        if (!getIntent().getEntity().requiresFullRefresh()) {
            MenuItem refreshMenuItem = menu.add(R.string.menu_refresh);
            refreshMenuItem.setIcon(R.drawable.ic_menu_refresh);
            refreshMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    refresh();
                    return true;
                }
            });
        }
        
        if (getIntent().getEntity() instanceof Searchable) {
	        MenuItem searchMenuItem = menu.add(R.string.menu_search);
	        searchMenuItem.setIcon(R.drawable.ic_menu_search);
	        searchMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	
	            @Override
	            public boolean onMenuItemClick(MenuItem item) {
	                onSearchRequested();
	                return true;
	            }
	        });
        }

        return true;
    }
    
    @Override
    public boolean onSearchRequested() {
    	// Only Searchable entities start a search. The intent's extras go as app search data and
    	// the search stays local, not global. For any other entity, false is returned and no
    	// search starts.
    	if (getIntent().getEntity() instanceof Searchable) {
    		startSearch(null, false, getIntent().getExtras(), false);
    		return true;
    	}
        return false;
    }
    
    
    protected void popNewFolderDialog() {
    	// An anonymous subclass is used because AlertDialog's constructor is protected.
    	AlertDialog alert = new AlertDialog(this) {};
    	// With a null listener, the negative button just closes the dialog.
    	alert.setButton(AlertDialog.BUTTON_NEGATIVE, getText(R.string.dismiss), (DialogInterface.OnClickListener)null);
    	
    	final EditText folderNameText = new EditText(this);
    	folderNameText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
    	folderNameText.setHint(R.string.folder_name);
    	alert.setView(folderNameText);
    	
    	alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.create), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				validateAndCreateFolder(folderNameText.getText().toString());
			}
		});
    	alert.show();
    	// getButton returns a button only once the dialog has been shown, so create is disabled
    	// after show() and stays off until text is entered.
    	final Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setEnabled(false);
    	
    	folderNameText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text, even spaces alone, enables create, and the name is passed on
				// exactly as typed.
				button.setEnabled(!"".equals(folderNameText.getText().toString()));
			}
		});  	
    }
    
    
    /**
     * Refuses a name already used by any entry, file or folder. The comparison is exact and
     * case-sensitive, so "Photos" does not clash with "photos". A loaded list is scanned on the UI
     * thread; a list still loading cannot be trusted, so the full listing is fetched in the
     * background.
     */
    protected void validateAndCreateFolder(final String folderName) {
    	DataListUiThread<AbstractFile> dataList = getDynamicListViewBuilder().getDataList();
    	if (dataList.doneLoading()) {
    		for (AbstractFile abstractFile : dataList) {
				if(abstractFile.getName().equals(folderName)) {
		    		DialogUtils.showToast(this, R.string.file_already_exists);		            						
		            return;
				}
			}
    		createFolder(folderName);
    	} else {
    		// The progress dialog stays up until onPostExecute dismisses it, whatever the result.
    		DialogUtils.showProgressDialog(this, R.string.folder_already_exists_pd); 
    		new AsyncTask<Object, Object, Boolean>() {

    			@Override
    			protected Boolean doInBackground(Object... params) {
    				// A fresh iterable is used so the check covers the whole listing, not just the
    				// rows loaded so far.
    				Iterable<AbstractFile> fileIterable = getIntent().getEntity().createFileIterable();
    				for (AbstractFile file : fileIterable) {
						if (file.getName().equals(folderName)) {
		    				return true;
						}
					}
    				return false;
    			}
    			
    			@Override
    			protected void onPostExecute(Boolean folderExists) {
    				DialogUtils.dismissProgressDialog();
    				if (folderExists) {
			    		DialogUtils.showToast(Files.this, R.string.file_already_exists);		            						
			            return;
        			}
    				createFolder(folderName);		            						
    			}
    		}.execute();
    	}
    }

    
    /**
     * Creates the folder on a background thread under the entity, passing the device's phone id.
     * Any exception is logged and turned into null, which shows the server error toast instead of
     * the created toast.
     */
    protected void createFolder(final String folderName) {
		DialogUtils.showProgressDialog(Files.this, R.string.folder_creation_progress);
		new AsyncTask<Object, Object, AbstractFile>() {

			@Override
			protected AbstractFile doInBackground(Object... params) {
                try{
	                return getIntent().getEntity().createFolder(folderName, DeviceUtils.getPhoneId(Files.this)); 
                }catch(Exception e){
                	com.torvoza.android.util.Log.e("", e);
                	return null;
                }
		    }

			@Override
			protected void onPostExecute(AbstractFile folder) {
				DialogUtils.dismissProgressDialog();
				if(folder == null){
		    		DialogUtils.showToast(Files.this, R.string.server_error);
				}else{
					DialogUtils.showToast(Files.this, R.string.al_folder_created);   
		            // Refresh is skipped when finishing, since the list would not be seen.
		            if (!isFinishing()) {
		            	// refresh view to get new folder
		            	refresh();
		            }
				}
			}
		}.execute();
    }

    /**
     * Resolves a content URI to a local file through its data column,
     * falling back to the URI path when no cursor, row or data is available.
     */
    private File getFile(Uri uri) {
        // The URI path is the fallback used when the query gives no data.
        String path = uri.getPath();
        // Only the data column is requested; its value, when present, replaces the URI path.
        String[] projection = new String[] { ImageColumns.DATA };
        // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the returned cursor lacks
            // the column.
            int columnIndex = cursor.getColumnIndexOrThrow(ImageColumns.DATA);
            // Only the first row is read. With an empty cursor or a null value, the URI path is
            // kept, so a URI with path "/sdcard/a.jpg" and no data yields a File at
            // "/sdcard/a.jpg".
            String data = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
            if (data != null) {
                path = data;
            }
        }
        return new File(path);
    }

    private void chooseAndUpload() {
    	// Asks for any openable image. The upload flow continues in onActivityResult once the user
    	// picks one.
    	android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT);
        intent.addCategory(android.content.Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        // We check if there is any file picker app
        PackageManager packageManager = getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that declare the default category, which is
        // what startActivity would resolve. An empty result means no picker is installed.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        
        
        if (list.isEmpty()) {
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle(R.string.file_picker_not_found);
            ab.setMessage(getString(R.string.file_picker_required));
            ab.setNegativeButton(R.string.dismiss, null);
            // Opens a store page through an ACTION_VIEW intent for the user to install a picker.
            ab.setPositiveButton(R.string.go_get_one, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog,
                        int which) {
                    // Go to Android Market
                    startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=org.openintents.filemanager")));
                }
            });
            ab.create().show();
        } else {
            // The chooser wrapper lets the user choose among pickers each time; its result comes
            // back under FILE_CHOOSE_REQUEST_CODE.
            intent = android.content.Intent.createChooser(intent, getText(R.string.file_chooser));
            startActivityForResult(intent, FILE_CHOOSE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // resultCode is not inspected here. When no data or no URI comes back, nothing happens.
        if (requestCode == FILE_CHOOSE_REQUEST_CODE) {
            if (data != null && data.getData() != null) {
                File file = getFile(data.getData()); 
                // A path that does not exist locally, such as a URI whose provider gives no data
                // and whose path is not a real file, shows file not found.
                if (file != null && file.exists()) {
                    validateUploadOverwrite(file);
                } else {
                    DialogUtils.showToast(Files.this, R.string.file_not_found);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs the same clash check as folder creation, but on the picked file's last path segment. A
     * clash leads to an overwrite confirmation rather than a refusal, and no clash uploads
     * straight away.
     */
    private void validateUploadOverwrite(final File file) {
    	DataListUiThread<AbstractFile> dataList = getDynamicListViewBuilder().getDataList();
    	if (dataList.doneLoading()) {
    		for (AbstractFile abstractFile : dataList) {
				if(abstractFile.getName().equals(file.getName())) {
		    		confirmOverwrite(file);		            						
		            return;
				}
			}
    		upload(file);
    	} else {
    		// The progress dialog stays up until onPostExecute, which then either asks to confirm
    		// or uploads.
    		DialogUtils.showProgressDialog(Files.this, R.string.file_already_exists_pd); 
    		new AsyncTask<Object, Object, Boolean>() {

				@Override
				protected Boolean doInBackground(Object... params) {
    				// A fresh full listing is walked, because the on-screen list has not finished
    				// loading.
    				Iterable<AbstractFile> fileIterable = getIntent().getEntity().createFileIterable();
    				for (AbstractFile f : fileIterable) {
						if (f.getName().equals(file.getName())) {
		    				return true;
						}
					}
    				return false;
				}
				
				@Override
				protected void onPostExecute(Boolean exists) {
    				DialogUtils.dismissProgressDialog();
    				if (exists) {
			    		confirmOverwrite(file);		            						
			            return;
        			}
    				upload(file);		            						
				}
			}.execute();
    	}
    }
    
    /**
     * The upload runs through the service once it is bound. The uploader is tracked only if the
     * service returned one and the activity is still alive, so a finishing or destroyed activity
     * does not register a new observer.
     */
    private void upload(final File file) {
        // runAsync calls back with the service, and the upload targets the entity in this
        // activity's intent.
        UploadService.runAsync(new Observer<UploadService>() {

            @Override
            public void update(UploadService uploadService) {
                uploadService.upload(getIntent().getEntity(), file);
                
                // The uploader is looked up by file right after the upload is queued, so the
                // shared observer can follow its completion.
                Uploader uploader = uploadService.getUploader(file);
                if (uploader != null && !isFinishing() && !isDestroyed()) {
                	uploader.addObserver(uploadFinishedObserver);
                	uploaders.add(uploader);
                }
            }
        });
    }
    
    private void refresh() {
        // Posting to the UI thread lets refresh be called from observer or background callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	getDynamicListViewBuilder().refresh();
            }
        });        
    }

    /**
     * Re-subscribes to unfinished uploaders, which onPause detached, and drops finished ones. The
     * list refreshes once if any of them succeeded, because the detached observer missed that. For
     * example, with one uploader done successfully and one still running, the first is removed,
     * the second is observed again, and one refresh runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean shouldRefresh = false;
        // An explicit iterator allows removal while looping. The queue's iterators are weakly
        // consistent and do not throw ConcurrentModificationException.
        for (Iterator<Uploader> iterator = uploaders.iterator(); iterator.hasNext();) {
            Uploader uploader = iterator.next();
            if (uploader.finishedSuccessfuly()) {
                shouldRefresh = true;
            }
            if (uploader.done()) {
                iterator.remove();
            } else {
                uploader.addObserver(uploadFinishedObserver);
            }
        }
        if (shouldRefresh) {
            // The direct call is enough here because onResume already runs on the UI thread.
            getDynamicListViewBuilder().refresh();
        }
    }

    @Override
    protected void onPause() {
        // Detaches so completions during the pause are not delivered; onResume checks
        // finishedSuccessfuly instead.
        for (Uploader uploader : uploaders) {
            uploader.removeObserver(uploadFinishedObserver);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // After this point the queue is null; an upload callback that arrives later finds the
        // activity destroyed and leaves the queue alone.
        uploaders.clear();
        uploaders = null;
        super.onDestroy();
    }
    
    /**
     * Overwrite only re-runs upload with the same file, so replacing the existing entry is left to
     * the upload service. Cancel does nothing.
     */
    private void confirmOverwrite(final File file) {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setIcon(R.drawable.alert_dialog_icon);
        ab.setTitle(R.string.file_already_exists);
        // The file name fills the placeholder of the confirmation message.
        ab.setMessage(getString(R.string.file_overwrite_confirmation, file.getName()));
        ab.setNegativeButton(R.string.cancel, null);
        ab.setPositiveButton(R.string.overwrite, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                upload(file);
            }
        });
        ab.create().show();
    }
    
    @Override
    protected DynamicListViewBuilder createDynamicListViewBuilder(ListView listView) {
        // The builder is fed a fresh iterable of the intent's entity, and that iterable is the
        // source a refresh reloads from.
        Iterable<AbstractFile> fileIterable = getIntent().getEntity().createFileIterable();
        return new DynamicListViewBuilder(this, listView, fileIterable);
    }
    
    @Override
    public Intent getIntent() {
        // The first call rewraps the platform intent and stores it with setIntent, so later calls
        // return that same wrapper and its entity. Every entity lookup in this class goes through
        // here.
        if (!(super.getIntent() instanceof Intent)) {
            this.setIntent(new Intent(super.getIntent()));
        }
        return (Intent) super.getIntent();
    }

    /**
     * Configures the list for file entries: rows are bound by a composite of a file binder and an
     * image-download binder, taps open or view entries, and long presses show an options dialog.
     */
    public static class DynamicListViewBuilder extends com.torvoza.android.list.DynamicListViewBuilder<AbstractFile> {

        public DynamicListViewBuilder(Activity activity, ListView listView, Iterable<AbstractFile> files) {
            super(activity, listView, files);
        }

        @Override
        protected ListDataAdapter.Binder<AbstractFile> createBinder() {
            FileBinder fileBinder = new FileBinder();
            FileImageDownloadBinder imageBinder = new FileImageDownloadBinder(getListDataAdapter());

            // BinderComposite combines both binders so each row gets the file fields and the image
            // binding.
            return BinderComposite.create(fileBinder, imageBinder);
        }
        
        @Override
        protected AdapterView.OnItemClickListener createItemClickListener() {
            return new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    AbstractFile file = getDataList().get(position);
                    // Directories open a new instance of this activity with the tapped file as the
                    // entity. Other files go to ContentUtil.view with the whole data list and the
                    // tapped position.
                    if (file.isDirectory(true)) {
                        activity.startActivity(new Intent(activity, file));
                    } else {
                        ContentUtil.view(activity, getDataList(), position);
                    }
                }
            };
        }

        @Override
        protected ItemLongClickListener createItemLongClickListener() {
            return new ItemLongClickListener();
        }
        
        /**
         * Builds the options in a fixed order: sharing options, then print if printable, then
         * download for non-directories. No dialog appears if the list is empty. Each option pairs
         * a FileOption for display with a Runnable. For example, for a printable, non-directory
         * owner file with a public link that is not a container, the order is share, stop sharing,
         * print, download, so tapping index 2 prints.
         */
        private class ItemLongClickListener implements
                com.torvoza.android.list.ItemLongClickListener<AbstractFile> {

            @Override
            public void onItemLongClick(final AbstractFile file) {
                final List<Pair<FileOption, ? extends Runnable>> optionsList =
                    new ArrayList<Pair<FileOption,? extends Runnable>>();
                
                optionsList.addAll(createSharingOptions(file));
                if (file.isPrintable()) {
                    optionsList.add(createPrintingOption(file));
                }
                if (!file.isDirectory(true)) {
                    optionsList.add(createDownloadOption(file));
                }
                if (!optionsList.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(file.getName());
                    
                    ListDataAdapter<FileOption> adapter =
                        new ListDataAdapter<FileOption>(activity, R.layout.list_item);
                    adapter.setBinder(new FileOption.FileOptionsBinder());
                    List<FileOption> adapterList = new ArrayList<FileOption>();
                    // The adapter list mirrors optionsList order, so the dialog's clicked index
                    // picks the matching Runnable.
                    for(Pair<FileOption, ? extends Runnable> pair : optionsList) {
                        adapterList.add(pair.first);
                    }
                    adapter.addAll(adapterList);
                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            optionsList.get(which).second.run();
                        }
                    });
                    
                    builder.create().show();
                }
            }

            private Pair<FileOption, ? extends Runnable> createPrintingOption(
                    final AbstractFile file) {
                // Printing opens PrintActivity for the file.
                FileOption fileOption = new FileOption(R.string.print, R.string.print_file, R.drawable.printer_job);
                Runnable runnable = new Runnable() {
                    
                    @Override
                    public void run() {
                        android.content.Intent intent = new PrintActivity.Intent(activity, file);
                        activity.startActivity(intent);
                    }
                };
                return new Pair<FileOption, Runnable>(fileOption, runnable);
            }

            private Pair<FileOption, ? extends Runnable> createDownloadOption(final AbstractFile file) {
                FileOption fileOption = new FileOption(R.string.menu_download, R.string.down_file, R.drawable.menu_download);
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        // The download is handed to the download service's async control.
                        DownloadService.getAsyncDownloadControl().download(file);
                    }
                };
                return new Pair<FileOption, Runnable>(fileOption, runnable);
            }

            /**
             * An OwnerFile always gets share link, gets stop sharing when its public link is
             * enabled, and physical containers get a collaborators option. Any file that is not an
             * OwnerFile is cast to SharedFile and gets remove-me only when it has an album. Each
             * action redraws the list once it succeeds.
             */
            private Collection<? extends Pair<FileOption, ? extends Runnable>> createSharingOptions(
                    final AbstractFile file) {
                List<Pair<FileOption, ? extends Runnable>> optionsList = 
                    new ArrayList<Pair<FileOption, ? extends Runnable>>();
                
                if (file instanceof OwnerFile) {
                    final OwnerFile ownerFile = (OwnerFile) file;
                    ShareLinkAction shareLinkAction = new ShareLinkAction(activity, ownerFile) {
                        @Override
                        protected void onResult(String url) {
                            // A non-null URL means a link was produced, so rows are redrawn to
                            // show the changed sharing state before the base handling runs.
                            if (url != null) {
                                getListDataAdapter().notifyDataSetChanged();
                            }
                            super.onResult(url);
                        }
                    };
                    optionsList.add(Pair.<FileOption, Runnable>create(new FileOption(R.string.share_link, R.string.share_link, R.drawable.send), shareLinkAction));
                    if (ownerFile.isPublicLinkEnabled()) {
                        StopSharingConfirmation stopSharingConfirmation = new StopSharingConfirmation(activity, ownerFile) {
                            @Override
                            protected void onResult(Boolean result) {
                                super.onResult(result);
                                if (result) {
                                    getListDataAdapter().notifyDataSetChanged();
                                }
                            }
                        };
                        optionsList.add(Pair.<FileOption, Runnable>create(new FileOption(R.string.share_link_disable, R.string.share_link_disable, R.drawable.send), stopSharingConfirmation));
                    }
                    
                    // The album check only picks the label, edit or add collaborators; the same
                    // SaveShareAction runs in both cases.
                    if (ownerFile.isPhysicalContainer()) {
                        SaveShareAction saveShareAction = new SaveShareAction(activity, file) {
                            @Override
                            protected void onResult(Boolean result) {
                                super.onResult(result);
                                if (result) {
                                    getListDataAdapter().notifyDataSetChanged();
                                }
                            }
                        };
                        if (ownerFile.getAsAlbum() != null) {
                            optionsList.add(Pair.<FileOption, Runnable>create(new FileOption(R.string.edit_collaborators, R.string.edit_collaborators, R.drawable.collaborate), saveShareAction));                        
                        } else {
                            optionsList.add(Pair.<FileOption, Runnable>create(new FileOption(R.string.add_collaborators, R.string.add_collaborators, R.drawable.collaborate), saveShareAction));
                        }
                    }
                } else {
                    final SharedFile sharedFile = (SharedFile) file;
                    final Album album = file.getAsAlbum();
                    if (album != null) {
                        // On success, the shared file is removed from the data list before
                        // redrawing, since the user no longer has access to it.
                        RemoveMeFromShare removeMeFromShare = new RemoveMeFromShareConfirmation(album, activity) {
                            @Override
                            protected void onResult(Boolean result) {
                                super.onResult(result);
                                if (result) {
                                    getDataList().remove(sharedFile);
                                    getListDataAdapter().notifyDataSetChanged();
                                }
                            }
                        };
                        optionsList.add(Pair.<FileOption, Runnable>create(new FileOption(R.string.sharing_remove_me, R.string.sharing_remove_me, R.drawable.share), removeMeFromShare));
                    }
                }
                return optionsList;
            }

        }
    }


}
