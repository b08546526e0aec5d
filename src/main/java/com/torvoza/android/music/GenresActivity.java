/*
 * Lists every genre found across the user's file services by name. The activity is its own
 * Iterable: each iterator() call builds a CrossServiceIterator with one FileIterator per
 * FileService, limited to GENRE entries. AlbumsActivity's builder draws the rows, so each row
 * shows only the name, and a tap opens the file listing for the raw genre entry.
 */
package com.torvoza.android.music;

import android.content.Context;
import android.os.Bundle;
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

import java.util.Comparator;
import java.util.Iterator;

public class GenresActivity extends Activity implements Iterable<AbstractFile> {

    private AlbumsActivity.DynamicListViewBuilder dynamicListViewBuilder;

    public GenresActivity() {
		super();
	}

    @Override
    protected void onCreateSpecific(Bundle savedInstanceState) {
        ListView listView = (ListView) findViewById(android.R.id.list);
        // Passing this as the iterable ties list loading to iterator() below; no wrapper groups or
        // filters the entries.
        dynamicListViewBuilder = new AlbumsActivity.DynamicListViewBuilder(this, listView, this);
    	dynamicListViewBuilder.buildView();
    }

    @Override
    protected Integer getCustomTitleLayoutId() {
        return null;
    }
    
    @Override
    public BaseIntent getIntent() {
        // Wraps a plain delivered intent once in GenresActivity.Intent, so iterator() can read the
        // session from it.
        if ((super.getIntent() instanceof BaseIntent) == false) {
            setIntent(new Intent(super.getIntent()));
        }
    	return (BaseIntent)super.getIntent();
    }
    
    @Override
    public Iterator<AbstractFile> iterator() {
        // The session user is read each time iteration starts, not when the activity is created.
        final CrossServiceIterator<AbstractFile> crossServiceAlbumIterator = new CrossServiceIterator<AbstractFile>(getIntent().getSession().getUser()) {
            
            @Override
            protected Iterator<AbstractFile> createIterator(FileService fs) {
                return new FileIterator(fs.getAsSearchableFileProvider(),
                                        SearchCriteria.FILETYPE.equalTo(AbstractFile.TYPE.GENRE),
                                        SortCriteria.Ascending.NAME);
            }

            @Override
            protected Comparator<AbstractFile> createComparator() {
                return new Comparator<AbstractFile>() {
                    @Override
                    public int compare(AbstractFile o1, AbstractFile o2) {
                        // Case-insensitive name order, the same as each service's ascending NAME
                        // sort.
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }
                };
            }
        };
        
        return crossServiceAlbumIterator;
    }
    
    public static class Intent extends BaseIntent {

    	public Intent(final Context packageContext, final TorvozaAPI session) {
    		super(packageContext, GenresActivity.class, session);
    	}
   
    	private Intent(android.content.Intent intent) {
    		super(intent);
    	}
    }
}
