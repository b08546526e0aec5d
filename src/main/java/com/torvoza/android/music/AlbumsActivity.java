/*
 * Shows every album found across the user's file services as one list, with albums of the same
 * name merged. createIterable returns an Iterable that builds a new iterator chain on each call.
 * In that chain a CrossServiceIterator opens one FileIterator per FileService, limited to ALBUM
 * entries sorted by name, and a CombineIterator turns each group of matching names into a
 * JointAlbum. onCreateSpecific passes that Iterable to the nested DynamicListViewBuilder. Its
 * binder shows only the album name, and a tap opens the file listing for the chosen entry.
 * getIntent turns the launching intent into a BaseIntent so the session and user can be read from
 * it.
 */
package com.torvoza.android.music;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.FileService;
import com.fenvilix.torvoza.api.TorvozaAPI;
import com.fenvilix.torvoza.api.SearchCriteria;
import com.fenvilix.torvoza.api.SortCriteria;
import com.fenvilix.torvoza.api.iterator.CombineIterator;
import com.fenvilix.torvoza.api.iterator.CrossServiceIterator;
import com.fenvilix.torvoza.api.iterator.FileIterator;
import com.torvoza.android.BaseIntent;
import com.torvoza.android.R;
import com.torvoza.android.base.Activity;
import com.torvoza.android.files.FileBinder;
import com.torvoza.android.files.Files;
import com.torvoza.android.list.ItemLongClickListener;
import com.torvoza.android.list2.ListDataAdapter;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AlbumsActivity extends Activity {

    private DynamicListViewBuilder dynamicListViewBuilder;

    public AlbumsActivity() {
		super();
	}

    @Override
    protected void onCreateSpecific(Bundle savedInstanceState) {
        // The list is found by the platform's standard list id, so the layout in use must contain
        // a ListView with that id.
        ListView listView = (ListView) findViewById(android.R.id.list);
        dynamicListViewBuilder = new DynamicListViewBuilder(this, listView, createIterable());
    	dynamicListViewBuilder.buildView();
    }

    @Override
    protected Integer getCustomTitleLayoutId() {
        return null;
    }
    
    @Override
    public BaseIntent getIntent() {
        // Android delivers a plain Intent, so it is wrapped once in an AlbumsActivity.Intent and
        // stored with setIntent; after that, this call and every later one return a BaseIntent,
        // and the cast below cannot fail.
        if ((super.getIntent() instanceof BaseIntent) == false) {
            setIntent(new AlbumsActivity.Intent(super.getIntent()));
        }
    	return (BaseIntent)super.getIntent();
    }
    
    /**
     * Each call to iterator() builds a new chain, so the list can be read again from the start;
     * the session user is looked up at that moment, not when the Iterable is created.
     */
    private Iterable<AbstractFile> createIterable() {
        return new Iterable<AbstractFile>() {
            @Override
            public Iterator<AbstractFile> iterator() {
                final CrossServiceIterator<AbstractFile> crossServiceAlbumIterator = new CrossServiceIterator<AbstractFile>(getIntent().getSession().getUser()) {
                    
                    @Override
                    protected Iterator<AbstractFile> createIterator(FileService fs) {
                        // Each service is queried through its own searchable provider for ALBUM
                        // entries only, already in ascending name order.
                        return new FileIterator(fs.getAsSearchableFileProvider(),
                                                SearchCriteria.FILETYPE.equalTo(AbstractFile.TYPE.ALBUM),
                                                SortCriteria.Ascending.NAME);
                    }

                    @Override
                    protected Comparator<AbstractFile> createComparator() {
                        // Orders entries by name ignoring case, the same order as each service's
                        // NAME sort, so entries from different services can be ranked against each
                        // other.
                        return new Comparator<AbstractFile>() {
                            @Override
                            public int compare(AbstractFile o1, AbstractFile o2) {
                                return o1.getName().compareToIgnoreCase(o2.getName());
                            }
                        };
                    }
                };
                
                // Albums with the same name on different services are merged into one
                return new CombineIterator<AbstractFile, AbstractFile>(crossServiceAlbumIterator) {

                    @Override
                    protected Comparator<AbstractFile> createComparator() {
                        // Two entries count as the same album when their names are equal ignoring
                        // case, e.g. "Abbey Road" on one service and "abbey road" on another.
                        return new Comparator<AbstractFile>() {

                            @Override
                            public int compare(AbstractFile object1, AbstractFile object2) {
                                return object1.getName().compareToIgnoreCase(object2.getName());
                            }
                        };
                    }

                    @Override
                    protected AbstractFile combine(List<AbstractFile> es) {
                        // The JointAlbum takes its name, preview and thumbnail from the first
                        // entry of the group and lists files from all of them.
                        return new JointAlbum(es);
                    }
                };
            }
        };
    }
    
    /**
     * Launch intent that carries the session; the private constructor is used only by getIntent to
     * wrap the intent Android delivered.
     */
    public static class Intent extends BaseIntent {

    	public Intent(final Context packageContext, final TorvozaAPI session) {
    		super(packageContext, AlbumsActivity.class, session);
    	}
   
    	private Intent(android.content.Intent intent) {
    		super(intent);
    	}
    }
    
    /**
     * Row and click handling for name-only lists; ArtistsActivity extends it and GenresActivity
     * uses it directly.
     */
    public static class DynamicListViewBuilder extends com.torvoza.android.list.DynamicListViewBuilder<AbstractFile> {

        public DynamicListViewBuilder(Activity activity, ListView listView, Iterable<AbstractFile> iterable) {
            super(activity, listView, iterable);
        }

        @Override
        protected ListDataAdapter.Binder<AbstractFile> createBinder() {
            return new FileBinder() {
                @Override
                public void bind(View view) {
                    super.bind(view);
                    // Hides the image area of the standard file row, leaving a row of text only.
                    view.findViewById(R.id.list_item_image_layout).setVisibility(View.GONE);
                }

                @Override
                protected void bindPrimaryText(TextView primaryText) {
                    primaryText.setText(get().getName());
                }
                
                @Override
                protected void bindSecondaryText(TextView secondaryText) {
                    // The secondary line is hidden as well, so each row shows only the name.
                    secondaryText.setVisibility(View.GONE);
                }
            };
        }

        @Override
        protected AdapterView.OnItemClickListener createItemClickListener() {
            return new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // position indexes the adapter's loaded items, so the clicked entry may be a
                    // JointAlbum, and opening it lists files from every merged album.
                    final AbstractFile item = getListDataAdapter().getItem(position);

                    activity.startActivity(new Files.Intent(activity, item));
                }
            };
        }

        @Override
        protected ItemLongClickListener<AbstractFile> createItemLongClickListener() {
            return new ItemLongClickListener<AbstractFile>() {
                @Override
                public void onItemLongClick(AbstractFile item) {
                    // Long clicks are ignored
                }
            };
        }
    }
}
