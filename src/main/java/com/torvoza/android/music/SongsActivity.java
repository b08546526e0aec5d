/*
 * Lists the audio files of the session user's file services as one list ordered by name. The
 * activity hands itself as the Iterable to a dynamic list builder, and each iterator() call builds
 * a cross-service iterator with one name-sorted audio search per file service and a
 * case-insensitive name comparator across services. getIntent wraps a plain platform intent in
 * this activity's intent type so the session can be read from it.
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
import com.torvoza.android.files.Files;

import java.util.Comparator;
import java.util.Iterator;

public class SongsActivity extends Activity implements Iterable<AbstractFile> {

	private Files.DynamicListViewBuilder dynamicListViewBuilder;

	@Override
	protected void onCreateSpecific(Bundle savedInstanceState) {
		ListView listFiles = (ListView) findViewById(android.R.id.list);
		// The activity itself is passed as the source of list items.
		this.dynamicListViewBuilder = new Files.DynamicListViewBuilder(this, listFiles, this);
		dynamicListViewBuilder.buildView();
	}

	@Override
	protected Integer getCustomTitleLayoutId() {
		return null;
	}

	@Override
	public Iterator<AbstractFile> iterator() {

		CrossServiceIterator<AbstractFile> crossServiceAlbumIterator = new CrossServiceIterator<AbstractFile>(this
				.getIntent().getSession().getUser()) {

			@Override
			protected Iterator<AbstractFile> createIterator(FileService fileService) {
				// Each service's results come sorted ascending by name; the comparator below
				// orders across services by name, ignoring case.
				return new FileIterator(fileService.getAsSearchableFileProvider(), SearchCriteria.MEDIATYPE.AUDIO,
						SortCriteria.Ascending.NAME);
			}

			@Override
			protected Comparator<AbstractFile> createComparator() {
				return new Comparator<AbstractFile>() {
					@Override
					public int compare(AbstractFile file1, AbstractFile file2) {
						return file1.getName().compareToIgnoreCase(file2.getName());
					}
				};
			}
		};

		return crossServiceAlbumIterator;
	}

	@Override
	public BaseIntent getIntent() {

		// Wraps only once; later calls find the BaseIntent already set and return it.
		if (!(super.getIntent() instanceof BaseIntent)) {
			setIntent(new SongsActivity.Intent(super.getIntent()));
		}

		return (BaseIntent) super.getIntent();
	}

	public static class Intent extends BaseIntent {

		public Intent(Context packageContext, TorvozaAPI session) {
			super(packageContext, SongsActivity.class, session);
		}

		private Intent(android.content.Intent intent) {
			super(intent);
		}

	}

}
