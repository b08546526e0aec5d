/*
 * Home screen that opens the music, photo, video, file and sharing views, shows a strip of the
 * user's photos, and offers settings, refresh and search from the options menu. Every action reads
 * the session through getIntent(), which wraps the launching intent in Library.Intent so
 * getSession() prefers the live ConnectivityService session. A backup-state observer registered in
 * onResume and removed in onPause keeps the auto-upload button in step with BackupService. Refresh
 * clears the gallery and resets connectivity, and on a new session it relaunches this screen with
 * that session.
 */
package com.torvoza.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.AlbumsList;
import com.fenvilix.torvoza.api.Entity;
import com.fenvilix.torvoza.api.FileService;
import com.fenvilix.torvoza.api.FullSearchEntity;
import com.fenvilix.torvoza.api.TorvozaAPI;
import com.fenvilix.torvoza.api.entity.PublicLinksEntity;
import com.fenvilix.torvoza.api.iterator.DataList;
import com.fenvilix.torvoza.api.media.PhotoIterator;
import com.fenvilix.torvoza.api.utils.Observer;
import com.torvoza.android.backup.BackupService;
import com.torvoza.android.base.Activity;
import com.torvoza.android.content.ContentUtil;
import com.torvoza.android.files.Devices;
import com.torvoza.android.files.FileImageDownloadBinder;
import com.torvoza.android.files.Files;
import com.torvoza.android.files.MediaActivity;
import com.torvoza.android.files.VideoEventsActivity;
import com.torvoza.android.general.DialogUtils;
import com.torvoza.android.list.DataListUiThread;
import com.torvoza.android.list2.ListDataAdapter;
import com.torvoza.android.list2.ListItemBinder;
import com.torvoza.android.login.ConnectionUtils;
import com.torvoza.android.login.ConnectivityService;
import com.torvoza.android.music.MusicActivity;
import com.torvoza.android.pref.Preferences;
import com.torvoza.android.pref.PrivatePreferences;
import com.torvoza.android.sharing.Share;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Library extends Activity {
    private Gallery gallery;

    private ListDataAdapter<AbstractFile> listDataAdapter;

    private DataListUiThread<AbstractFile> dataList;

    /**
     * Kept in a field so that onPause can remove the same instance that onResume registered.
     */
    private Observer<BackupService> importStateObserver = new Observer<BackupService>() {
        public void update(final BackupService asyncBackupControl) {
            resetButton(asyncBackupControl);
        }
    };

    /**
     * Views are bound first, then the one-time wizard runs, and the auto-upload button is set up
     * hidden until resetButton decides otherwise.
     */
    @Override
    protected void onCreateSpecific(Bundle savedInstanceState) {
        super.onCreateSpecific(savedInstanceState);
        bindMusicButton();
        bindPhotosButton();
        bindVideosButton();
        bindFilesButton();
        bindSharingButton();
        bindImageGallery();

        initAutoUploadWizard();
        initAutoUploadButton();
    }

    /**
     * Starts hidden; a click starts the backup with true and hides the button again, and later
     * state changes may show it.
     */
    private void initAutoUploadButton() {
        final Button autoUpload = (Button) findViewById(R.id.autoUpload);
        autoUpload.setVisibility(View.GONE);
        autoUpload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BackupService.getAsyncBackupControl().start(true);
                autoUpload.setVisibility(View.GONE);
            }
        });

    }

    /**
     * The preference check is evaluated first, so it runs even when no file service supports
     * backup; the dialog appears only when both conditions are true.
     */
    private void initAutoUploadWizard() {
        if (PrivatePreferences.get().isFirstTimeCompareAndSet() && FileService.isSupportedBackupServiceExists(getIntent().getSession())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme));
            builder.setTitle(R.string.import_title);
            final View view = getLayoutInflater().inflate(R.layout.wizrad_import_enabler, null);
            builder.setView(view);
            builder.setNeutralButton(R.string.finish, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The checkbox is read when Finish is clicked, so the user's final choice is
                    // stored before the backup is started with false.
                    CheckBox importEnabled = (CheckBox) view.findViewById(R.id.import_enabled);
                    PrivatePreferences.get().setBackupEnabled(importEnabled.isChecked());
                    BackupService.getAsyncBackupControl().start(false);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Runs on every resume. The callback receives the backup control, subscribes the button
     * observer, starts a backup with false and refreshes the button at once instead of waiting for
     * the next state change.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (FileService.isSupportedBackupServiceExists(getIntent().getSession())) {
            BackupService.runAsync(new Observer<BackupService>() {
                public void update(BackupService source) {
                    source.registerToStateChanged(importStateObserver);
                    source.start(false);
                    resetButton(source);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // Removes the observer from the same state-change list that onResume registered it with.
        BackupService.getAsyncBackupControl().unregisterToIterationFinish(importStateObserver);
        super.onPause();
    }

    /**
     * Shown only when all three hold: the internet is available, not every optimization is backed
     * up, and no backup is running. For example, with a backup in progress the button stays gone
     * even if items are pending.
     */
    private void resetButton(BackupService backupService) {
        Button autoUpload = (Button) findViewById(R.id.autoUpload);
        autoUpload.setVisibility(ConnectionUtils.isInetAvailable() && !backupService.isAllOptimizationsBackedUp() && !backupService.isBackingUp() ? View.VISIBLE : View.GONE);
    }

    private void bindMusicButton() {
        ImageView musicButton = (ImageView) findViewById(R.id.music_image);
        musicButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The session is read at click time, so the new activity gets the current session.
                android.content.Intent intent = new MusicActivity.Intent(v.getContext(), getIntent().getSession());
                startActivity(intent);
            }
        });
    }

    private void bindPhotosButton() {
        ImageView photosButton = (ImageView) findViewById(R.id.photos_image);
        photosButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                android.content.Intent intent = new MediaActivity.Intent(v.getContext(), getIntent().getSession());
                startActivity(intent);
            }
        });
    }

    private void bindVideosButton() {
        ImageView videosButton = (ImageView) findViewById(R.id.videos_image);
        videosButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                android.content.Intent intent = new VideoEventsActivity.Intent(v.getContext(), getIntent().getSession());
                startActivity(intent);
            }
        });
    }

    /**
     * The gallery stays invisible until the first photo arrives. DataListUiThread wraps the photo
     * iterator for the user of the session, and the adapter draws from it with the gallery_item
     * layout.
     */
    private void bindImageGallery() {
        gallery = (Gallery) findViewById(R.id.gallery);
        gallery.setVisibility(View.INVISIBLE);
        PhotoIterator entity = new PhotoIterator(getIntent().getSession().getUser());
        dataList = new DataListUiThread<>(entity);
        listDataAdapter = new ListDataAdapter<>(this, R.layout.gallery_item, dataList);

        // On each added item, the gallery is made visible and the adapter is told to redraw.
        dataList.register(DataList.Event.ITEM_ADDED, new Observer<HashMap<String, Object>>() {
            public void update(HashMap<String, Object> message) {
                gallery.setVisibility(View.VISIBLE);
                listDataAdapter.notifyDataSetChanged();
            }
        });
        listDataAdapter.setBinder(new FileImageDownloadBinder(listDataAdapter));
        gallery.setAdapter(listDataAdapter);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The viewer gets the whole list and the tapped position, not only the single
                // file.
                ContentUtil.view(Library.this, dataList, position);
            }
        });
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.library;
    }

    @Override
    protected Integer getCustomTitleLayoutId() {
        return R.layout.library_title;
    }

    private void bindFilesButton() {
        ImageView filesButton = (ImageView) findViewById(R.id.files_image);
        filesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                android.content.Intent intent = new Devices.Intent(v.getContext(), getIntent().getSession());
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a dialog listing every Share value through its own local adapter, separate from the
     * gallery's adapter field.
     */
    private void bindSharingButton() {
        ImageView sharingButton = (ImageView) findViewById(R.id.sharing_image);
        sharingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Library.this);
                builder.setTitle(R.string.navigate);

                ListDataAdapter<Share> listDataAdapter = new ListDataAdapter<>(Library.this, R.layout.list_item);
                listDataAdapter.addAll(Arrays.asList(Share.values()));
                listDataAdapter.setBinder(new SharingBinder());

                builder.setAdapter(listDataAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The position follows the order of Share.values(): 0 opens the
                        // collaboration album list and 1 opens the sent public links. Any other
                        // position does nothing, so reordering or extending the enum changes these
                        // mappings.
                        switch (which) {
                            case 0:
                                AlbumsList albumList = AlbumsList.createCollaborationList(getIntent().getSession());
                                albumList.setName(getString(R.string.collaboration));
                                startActivity(new Files.Intent(Library.this, albumList));
                                break;
                            case 1:
                                PublicLinksEntity publicLinksEntity = new PublicLinksEntity(getIntent().getSession());
                                publicLinksEntity.setName(getString(R.string.sent_links));
                                startActivity(new Files.Intent(Library.this, publicLinksEntity));
                                break;
                        }
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Binds each Share row to its image and text resources and hides the secondary line.
     */
    private class SharingBinder extends ListItemBinder<Share> {
        @Override
        protected void bindMainImage(ImageView mainImageView) {
            mainImageView.setImageResource(get().getImageRes());
        }

        @Override
        protected void bindPrimaryText(TextView textView) {
            textView.setText(get().getTextRes());
        }

        @Override
        protected void bindSecondaryText(TextView textView) {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the task to the background instead of finishing, so this screen and its gallery
     * survive.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * Adds three items: settings (opened with the current session), refresh and search.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(R.string.menu_settings);
        item.setIcon(android.R.drawable.ic_menu_preferences);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Preferences.Intent(Library.this, getIntent().getSession()));
                return true;
            }
        });
        item = menu.add(R.string.menu_refresh);
        item.setIcon(R.drawable.ic_menu_refresh);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                refresh();
                return true;
            }
        });
        item = menu.add(R.string.menu_search);
        item.setIcon(R.drawable.ic_menu_search);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                onSearchRequested();
                return true;
            }
        });
        return true;
    }

    /**
     * Starts an in-app search whose app data is the Files intent extras for a full-search entity
     * of the session. There is no initial query, and global search is off.
     */
    @Override
    public boolean onSearchRequested() {
        Entity entity = createCrossServicesEntity();
        startSearch(null, false, new Files.Intent(this, entity).getExtras(), false);
        return true;
    }

    private Entity createCrossServicesEntity() {
        return new FullSearchEntity(getIntent().getSession());
    }

    /**
     * The progress dialog cannot be cancelled, so the user waits for the session callback.
     * Clearing the data list's observers stops the old list from re-showing the gallery once it is
     * emptied and detached.
     */
    private void refresh() {
        DialogUtils.showProgressDialog(this, R.string.refreshing).setCancelable(false);
        listDataAdapter.setItems(new ArrayList<AbstractFile>());
        dataList.clearObservers();
        gallery.setAdapter(null);
        gallery.setVisibility(View.INVISIBLE);
        ConnectivityService.getAsyncConnectivityControl().reset(null);
        ConnectivityService.getAsyncConnectivityControl().handleSessionState(new Observer<ConnectivityService.State>() {
            // The dialog is dismissed first; the rest of the refresh runs only if the activity is
            // not already finishing.
            public void update(ConnectivityService.State state) {
                DialogUtils.dismissProgressDialog();
                if (!isFinishing()) {
                    refresh(state.getSession());
                }
            }

        });
    }

    /**
     * A null session means the reconnect failed, so only a toast is shown and the screen stays
     * empty. Otherwise the backup control is reset and this screen is relaunched with the new
     * session, and the old one finishes.
     */
    private void refresh(TorvozaAPI session) {
        if (session == null) {
            DialogUtils.showToast(this, R.string.server_error);
        } else {
            BackupService.getAsyncBackupControl().reset();
            startActivity(new Intent(this, session));
            finish();
        }
    }

    /**
     * Launch intent bound to Library. The private copy constructor exists only for getIntent() to
     * re-wrap the intent delivered by the system.
     */
    public static class Intent extends BaseIntent {
        public Intent(Context packageContext, TorvozaAPI session) {
            super(packageContext, Library.class, session);
        }

        private Intent(android.content.Intent original) {
            super(original);
        }
    }

    @Override
    public Intent getIntent() {
        // The delivered intent is a plain Intent. It is wrapped once and stored with setIntent, so
        // later calls skip the wrap and can cast safely.
        if (!(super.getIntent() instanceof Intent)) {
            setIntent(new Intent(super.getIntent()));
        }
        return (Intent) super.getIntent();
    }
}
