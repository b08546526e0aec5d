/*
 * Lists every artist found across the user's file services, sorted by name ignoring case, and
 * opens a listing when a row is tapped. The iterable builds a CrossServiceIterator with one
 * FileIterator per FileService, limited to ARTIST entries. Unlike the albums screen, no
 * CombineIterator groups entries by name. Rows are drawn by AlbumsActivity's builder, and only the
 * click handler is replaced: it wraps the chosen item in a SongOnlyEntityFilter before starting
 * the file listing.
 */
package com.torvoza.android.music;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.FileService;
import com.fenvilix.torvoza.api.TorvozaAPI;
import com.fenvilix.torvoza.api.SearchCriteria;
import com.fenvilix.torvoza.api.SortCriteria;
import com.fenvilix.torvoza.api.iterator.CrossServiceIterator;
import com.fenvilix.torvoza.api.iterator.FileIterator;
import com.torvoza.android.BaseIntent;
import com.torvoza.android.base.Activity;
import com.torvoza.android.files.Files;

import java.util.Comparator;
import java.util.Iterator;

public class ArtistsActivity extends Activity {

    /**
     * Declared with the album builder type; the artist subclass assigned in onCreateSpecific fits
     * because it extends that type.
     */
    private AlbumsActivity.DynamicListViewBuilder dynamicListViewBuilder;

    public ArtistsActivity() {
		super();
	}

    @Override
    protected void onCreateSpecific(Bundle savedInstanceState) {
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
        // Wraps the delivered intent once in ArtistsActivity.Intent, so getSession is available to
        // the iterator below.
        if ((super.getIntent() instanceof BaseIntent) == false) {
            setIntent(new Intent(super.getIntent()));
        }
    	return (BaseIntent)super.getIntent();
    }
    
    private Iterable<AbstractFile> createIterable() {
        return new Iterable<AbstractFile>() {
            @Override
            public Iterator<AbstractFile> iterator() {
                // Built again on each iterator() call, reading the session user at that time.
                final CrossServiceIterator<AbstractFile> crossServiceAlbumIterator = new CrossServiceIterator<AbstractFile>(getIntent().getSession().getUser()) {
                    
                    @Override
                    protected Iterator<AbstractFile> createIterator(FileService fs) {
                        // Only ARTIST entries are requested, in ascending name order for each
                        // service.
                        return new FileIterator(fs.getAsSearchableFileProvider(),
                                                SearchCriteria.FILETYPE.equalTo(AbstractFile.TYPE.ARTIST),
                                                SortCriteria.Ascending.NAME);
                    }

                    @Override
                    protected Comparator<AbstractFile> createComparator() {
                        return new Comparator<AbstractFile>() {
                            @Override
                            public int compare(AbstractFile o1, AbstractFile o2) {
                                return o1.getName().compareToIgnoreCase(o2.getName());
                            }
                        };
                    }
                };
                
                // Returned without a CombineIterator, so entries are not grouped by name.
                return crossServiceAlbumIterator;
            }
        };
    }

    public static class Intent extends BaseIntent {

    	public Intent(final Context packageContext, final TorvozaAPI session) {
    		super(packageContext, ArtistsActivity.class, session);
    	}
   
    	private Intent(android.content.Intent intent) {
    		super(intent);
    	}
    }
    
    /**
     * Inherits the name-only binder and the ignored long click from the album builder; only the
     * click behaviour differs.
     */
    public static class DynamicListViewBuilder extends AlbumsActivity.DynamicListViewBuilder {

        public DynamicListViewBuilder(Activity activity, ListView listView, Iterable<AbstractFile> iterable) {
            super(activity, listView, iterable);
        }

        @Override
        protected AdapterView.OnItemClickListener createItemClickListener() {
            return new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The item is wrapped rather than opened directly, so the listing is started
                    // on the SongOnlyEntityFilter instead of the raw artist entry.
                    final AbstractFile item = getListDataAdapter().getItem(position);
                    SongOnlyEntityFilter jointAlbum = new SongOnlyEntityFilter(item);

                    activity.startActivity(new Files.Intent(activity, jointAlbum));
                }
            };
        }
    }
}
