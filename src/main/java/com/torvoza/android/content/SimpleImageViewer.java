/*
 * Shows the files passed to it as a swipeable gallery of full-size images, with a menu to share,
 * download or print the selected file. Callers build the nested Intent with a live file list and a
 * start position. These are held in a static map rather than in the intent extras, and getIntent
 * rewraps the platform intent so the getters can reach them. On create, an adapter over that list
 * gets a binder that loads both a thumbnail and a preview image. An observer refreshes the adapter
 * as items arrive until onDestroy unregisters it.
 */
package com.torvoza.android.content;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.Album;
import com.fenvilix.torvoza.api.OwnerFile;
import com.fenvilix.torvoza.api.SharedFile;
import com.fenvilix.torvoza.api.iterator.DataList;
import com.fenvilix.torvoza.api.utils.Observer;
import com.torvoza.android.Application;
import com.torvoza.android.R;
import com.torvoza.android.base.Activity;
import com.torvoza.android.download.DownloadService;
import com.torvoza.android.files.FileImageDownloadBinder;
import com.torvoza.android.files.FileOption;
import com.torvoza.android.list.DataListUiThread;
import com.torvoza.android.list2.BinderComposite;
import com.torvoza.android.list2.ListDataAdapter;
import com.torvoza.android.printing.PrintActivity;
import com.torvoza.android.sharing.RemoveMeFromShare;
import com.torvoza.android.sharing.RemoveMeFromShareConfirmation;
import com.torvoza.android.sharing.ShareLinkAction;
import com.torvoza.android.sharing.StopSharingConfirmation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class SimpleImageViewer extends Activity {

    private Gallery gallery;
    /**
     * Stays null when validation fails at create time, which is how onDestroy knows whether there
     * is anything to unregister.
     */
    private Observer<HashMap<String, Object>> itemAddedObserver;

    @Override
    public Intent getIntent() {
        // The platform hands back a plain android.content.Intent, so it is copied into the nested
        // subclass once and stored with setIntent; later calls skip the copy and the cast below
        // cannot fail.
        if (!(super.getIntent() instanceof Intent)) {
            setIntent(new Intent(super.getIntent()));
        }
        return (Intent) super.getIntent();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gallery, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        // Every branch acts on whichever gallery item is selected at the moment the menu item is
        // tapped.
        final AbstractFile file = (AbstractFile) gallery.getSelectedItem();
        switch (item.getItemId()) {
        case R.id.share:
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle(file.getName());
            ListDataAdapter<FileOption> listDataAdapter;
            listDataAdapter = new ListDataAdapter<FileOption>(this, R.layout.list_item);
            listDataAdapter.setBinder(new FileOption.FileOptionsBinder());
            // The pairs and adapterList are kept in the same order, so the row index the dialog
            // reports maps back to its Runnable; for an owned file with a public link, tapping row
            // 1 runs the stop-sharing confirmation.
            final List<Pair<FileOption, ? extends Runnable>> optionsList = new ArrayList<Pair<FileOption, ? extends Runnable>>();
            optionsList.addAll(createSharingOptions(file));
            
            List<FileOption> adapterList = new ArrayList<FileOption>();
            for (Pair<FileOption, ? extends Runnable> pair : optionsList) {
                adapterList.add(pair.first);
            }
            listDataAdapter.addAll(adapterList);
            builder.setAdapter(listDataAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    optionsList.get(which).second.run();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            break;

        case R.id.download:
            DownloadService.getAsyncDownloadControl().download(file);
            break;
        case R.id.print:
            android.content.Intent intent = new PrintActivity.Intent(this, file);
            startActivity(intent);
            break;
        default:
            res = false;
            break;
        }
        return res;
    }

    /**
     * Owners can send a link, and can also disable it when a public link is on. Any other file is
     * cast to SharedFile and only offers removing yourself from the share, when it is a share's root.
     */
    private Collection<? extends Pair<FileOption, ? extends Runnable>> createSharingOptions(AbstractFile file) {
        List<Pair<FileOption, ? extends Runnable>> optionsList = new ArrayList<Pair<FileOption, ? extends Runnable>>();
        if (file instanceof OwnerFile) {
            OwnerFile ownerFile = (OwnerFile) file;
            optionsList.add(Pair.create(new FileOption(R.string.share_link, R.string.share_link,
                            R.drawable.send), new ShareLinkAction(this, ownerFile)));
            if (ownerFile.isPublicLinkEnabled()) {
                optionsList.add(Pair.create(new FileOption(R.string.share_link_disable, R.string.share_link_disable,
                                R.drawable.send), new StopSharingConfirmation(this, ownerFile)));
            }
        }
        else {
            // Any non-owner file is treated as shared, and the remove option is added only when
            // getAsAlbum returns an album.
            final SharedFile sharedFile = (SharedFile) file;
            Album album = file.getAsAlbum();
            if (album != null) {
                RemoveMeFromShare removeMeFromShare = new RemoveMeFromShareConfirmation(album, this) {
                    protected void onResult(Boolean result) {
                        super.onResult(result);
                        // After a confirmed removal, the file is taken out of the same list the
                        // gallery shows and the adapter is told to redraw, so the item disappears
                        // without reopening the viewer.
                        if (result) {
                            SimpleImageViewer.this.getIntent().getAbstractFiles().remove(sharedFile);
                            ((BaseAdapter) gallery.getAdapter()).notifyDataSetChanged();
                        }
                    };
                };
                optionsList.add(Pair.create(new FileOption(R.string.sharing_remove_me, R.string.sharing_remove_me,
                                R.drawable.share), removeMeFromShare));
            }
        }
        return optionsList;
    }

    /**
     * The list comes from the static map, so it is null only when no public constructor of the
     * nested Intent has stored one.
     */
    private boolean validate() {
        return getIntent().getAbstractFiles() != null;
    }

    @Override
    protected void onCreateSpecific(Bundle savedInstanceState) {
        // Without a file list there is nothing to show, so the app is restarted instead of
        // building the gallery.
        if (!validate()) {
            Application.restart(this, null);
        }
        else {
            setContentView(R.layout.simple_image_viewer);

            gallery = (Gallery) findViewById(R.id.gallery);            
            final ListDataAdapter<AbstractFile> adapter = new ListDataAdapter<AbstractFile>(this,
                            R.layout.full_gallery_item, getIntent().getAbstractFiles());
            adapter.setBinder(createBinder(adapter));
            final DataListUiThread<AbstractFile> dataList = getIntent().getAbstractFiles();
            // Items may arrive after the viewer opens, so the adapter is refreshed on each
            // addition until the viewer is destroyed.
            itemAddedObserver = new Observer<HashMap<String, Object>>() {
                @Override
                public void update(HashMap<String, Object> args) {
                    adapter.notifyDataSetChanged();                    
                }
            };
            // Only additions are observed; other list events do not refresh the gallery here.
            dataList.register(DataList.Event.ITEM_ADDED, itemAddedObserver);
            gallery.setAdapter(adapter );
            // Applied after setAdapter so the position refers to items the adapter already holds.
            gallery.setSelection(getIntent().getPosition());
        }
    }

    @Override
    protected void onDestroy() {
        // Uses the same static list the observer was registered on, so the matching registration
        // is removed.
        if (itemAddedObserver != null) {
            getIntent().getAbstractFiles().unRegister(itemAddedObserver);
        }
        super.onDestroy();
    }

    /**
     * Returning null rather than a layout id signals that this screen has no custom title.
     */
    protected Integer getCustomTitleLayoutId() {
        return null;
    }

    protected int getContentViewLayoutId() {
        return R.layout.simple_image_viewer;
    }

    /**
     * The two binders are combined so each gallery item gets both a thumbnail URL and a preview
     * URL to load.
     */
    private ListDataAdapter.Binder<AbstractFile> createBinder(ListDataAdapter<AbstractFile> adapter) {
        ThumbnailBinder thumbnailDownload = new ThumbnailBinder(adapter);
        Binder binder = new Binder(adapter);
        return BinderComposite.create(thumbnailDownload, binder);
    }

    /**
     * Inherits bindConverted from Binder, so the thumbnail is drawn into the same ImageView as the
     * preview; only the URL differs.
     */
    private class ThumbnailBinder extends Binder {

        public ThumbnailBinder(ListDataAdapter<AbstractFile> listAdapter) {
            super(listAdapter);
        }

        @Override
        protected String getImageUrl(final AbstractFile file) {
            return file.getThumbnailUrl();
        }

    };

    /**
     * Loads each file's preview image and places the converted bitmap into the item layout's
     * full-size image view.
     */
    private class Binder extends FileImageDownloadBinder {

        public Binder(ListDataAdapter<AbstractFile> listAdapter) {
            super(listAdapter);
        }

        @Override
        protected String getImageUrl(final AbstractFile file) {
            return file.getPreviewUrl();
        }

        @Override
        protected void bindConverted(Bitmap image, View view) {
            ImageView imageView = (ImageView) view.findViewById(R.id.full_list_item_image);
            imageView.setImageBitmap(image);
        }

    };

    /**
     * Adds typed accessors for the file list and start position that the viewer reads back after
     * launch.
     */
    public static class Intent extends android.content.Intent {

        private final static String ABSTRACT_FILES = "abstractFiles";
        private final static String POSITION = "postion";
        /**
         * Static and shared by every instance, so the getters always return the values from the
         * most recent call to the public constructor, whichever intent they are called on.
         */
        private static HashMap<String, Object> items = new HashMap<String, Object>();

        public Intent(Context packageContext, DataListUiThread<AbstractFile> abstractFiles, int position) {
            super(packageContext, SimpleImageViewer.class);
            items.put(ABSTRACT_FILES, abstractFiles);
            items.put(POSITION, position);
        }

        /**
         * Used only by getIntent to wrap the platform intent; it stores nothing in the map.
         */
        private Intent(android.content.Intent intent) {
            super(intent);
        }

        public DataListUiThread<AbstractFile> getAbstractFiles() {
            return (DataListUiThread<AbstractFile>) items.get(ABSTRACT_FILES);
        }

        /**
         * Unboxes the stored Integer, so it relies on the public constructor having run first.
         */
        public int getPosition() {
            return (Integer) items.get(POSITION);
        }
    }
}
