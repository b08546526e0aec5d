/*
 * Shows the same monthly event list as `MediaActivity`, but for videos. It overrides only the
 * title, the iterator (`VIDEOS_BY_MONTH`) and the intent type, and reuses the parent's list
 * builder, so rows, thumbnails and tap handling behave identically.
 */
package com.torvoza.android.files;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.TorvozaAPI;
import com.fenvilix.torvoza.api.media.CrossServiceEvent;
import com.fenvilix.torvoza.api.media.CrossServiceEventIterator;
import com.fenvilix.torvoza.api.media.EventIterator;
import com.torvoza.android.BaseIntent;
import com.torvoza.android.R;

import java.util.Iterator;

public class VideoEventsActivity extends MediaActivity implements Iterable<CrossServiceEvent> {
	public static class Intent extends BaseIntent {
		public Intent(Context packageContext, TorvozaAPI session) {
			super(packageContext, VideoEventsActivity.class, session);
		}

		private Intent(android.content.Intent intent) {
			super(intent);
		}
	}

	@Override
	protected void customTitle() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.movie_name);
	}

	@Override
	protected MediaActivity.DynamicListViewBuilder createDynamicListViewBuilder(ListView listView) {
		// Passing `this` makes the inherited builder iterate through this class's `iterator()`,
		// not the image one.
		return new MediaActivity.DynamicListViewBuilder(this, listView, this);
	}

	@Override
	public Iterator<CrossServiceEvent> iterator() {
		CrossServiceEventIterator iterator = new CrossServiceEventIterator(getIntent().getSession().getUser(),
				AbstractFile.TYPE.VIDEOS_BY_MONTH);
		return new EventIterator(getIntent().getSession(), iterator);
	}

	@Override
	public Intent getIntent() {
		// `super.getIntent()` runs `MediaActivity`'s version, which already yields a `BaseIntent`.
		// Anything that is not this class's own `Intent` is rewrapped and stored, after which the
		// parent check passes and the cast holds.
		if (!(super.getIntent() instanceof Intent)) {
			setIntent(new Intent(super.getIntent()));
		}
		return (Intent) super.getIntent();
	}
}
