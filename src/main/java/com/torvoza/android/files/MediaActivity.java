/*
 * Lists the session user's images grouped by month, one row per month, each with a generic icon, a
 * readable month title and the first event's thumbnail. The activity is itself the `Iterable`
 * handed to the list builder, so every `iterator()` call starts a fresh
 * `CrossServiceEventIterator` for `IMAGES_BY_MONTH`, wrapped in an `EventIterator` bound to the
 * session. `getIntent` makes sure a session-carrying `BaseIntent` is available before the iterator
 * or title code reads it. Tapping a row opens `Files` on the month's event, wrapped in
 * `RepresentationEvent` so its name is reformatted from `yyyy-MM` to `MMMM, yyyy`.
 */
package com.torvoza.android.files;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.Entity;
import com.fenvilix.torvoza.api.EntityDecorator;
import com.fenvilix.torvoza.api.TorvozaAPI;
import com.fenvilix.torvoza.api.media.CrossServiceEvent;
import com.fenvilix.torvoza.api.media.CrossServiceEventIterator;
import com.fenvilix.torvoza.api.media.EventIterator;
import com.torvoza.android.BaseIntent;
import com.torvoza.android.R;
import com.torvoza.android.base.Activity;
import com.torvoza.android.list.FileListActivity;
import com.torvoza.android.list.ItemLongClickListener;
import com.torvoza.android.list2.BinderComposite;
import com.torvoza.android.list2.ListDataAdapter;
import com.torvoza.android.list2.ListItemBinder;
import com.torvoza.android.util.ImageDownloadBinder;
import com.torvoza.android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

public class MediaActivity extends FileListActivity<CrossServiceEvent> implements Iterable<CrossServiceEvent> {
	public static class Intent extends BaseIntent {
		public Intent(Context packageContext, TorvozaAPI session) {
			super(packageContext, MediaActivity.class, session);
		}

		private Intent(android.content.Intent intent) {
			super(intent);
		}
	}

	@Override
	protected void customTitle() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.photos_name);
	}

	@Override
	protected DynamicListViewBuilder createDynamicListViewBuilder(ListView listView) {
		// Passing `this` as the iterable makes the builder pull rows through `iterator()` below,
		// so subclasses change the content by overriding only that method.
		return new DynamicListViewBuilder(this, listView, this);
	}

	@Override
	public Iterator<CrossServiceEvent> iterator() {
		// A new iterator is built on each call, so each time the builder iterates it starts again
		// from the first month.
		CrossServiceEventIterator iterator = new CrossServiceEventIterator(getIntent().getSession().getUser(),
				AbstractFile.TYPE.IMAGES_BY_MONTH);
		return new EventIterator(getIntent().getSession(), iterator);
	}

	@Override
	public BaseIntent getIntent() {
		// A plain intent, as on a relaunch, is wrapped once and stored with `setIntent`. Later
		// calls then find a `BaseIntent` and return the same wrapper, so the cast below holds.
		if (!(super.getIntent() instanceof BaseIntent)) {
			setIntent(new Intent(super.getIntent()));
		}
		return (BaseIntent) super.getIntent();
	}

	public static class DynamicListViewBuilder extends com.torvoza.android.list.DynamicListViewBuilder<CrossServiceEvent> {

		public DynamicListViewBuilder(Activity activity, ListView listView, Iterable<CrossServiceEvent> iterable) {
			super(activity, listView, iterable);
		}

		@Override
		protected ListDataAdapter.Binder<CrossServiceEvent> createBinder() {
			ListDataAdapter.Binder<CrossServiceEvent> primaryBinder = new ListItemBinder<CrossServiceEvent>() {
				@Override
				protected void bindMainImage(ImageView mainImageView) {
					mainImageView.setImageResource(R.drawable.image);
				}

				@Override
				protected void bindPrimaryText(TextView textView) {
					// Uses the same conversion as `RepresentationEvent`, so the row title and the
					// name later seen by `Files` match.
					textView.setText(RepresentationEvent.convertEventName(get().getName()));
				}

				@Override
				protected void bindSecondaryText(TextView textView) {
					textView.setVisibility(View.GONE);
				}
			};

			// The download binder gets the adapter, and `BinderComposite` applies it alongside the
			// text/icon binder to the same row.
			ListDataAdapter.Binder<CrossServiceEvent> imageBinder = new ImageDownloadBinder<CrossServiceEvent>(getListDataAdapter()) {

				@Override
				protected String getImageUrl(CrossServiceEvent obj) {
					// The first contained event's thumbnail stands for the whole month.
					return obj.getEvents().get(0).getThumbnailUrl();
				}
			};

			return BinderComposite.<CrossServiceEvent> create(primaryBinder, imageBinder);
		}

		@Override
		protected AdapterView.OnItemClickListener createItemClickListener() {
			return new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// `position` indexes the builder's data list, which holds items in the order
					// the iterator yielded them.
					CrossServiceEvent event = getDataList().get(position);
					// Wrapping makes `getName()` return the formatted month name to whatever
					// `Files` shows.
					Entity entity = new RepresentationEvent(event);
					android.content.Intent intent = new Files.Intent(activity, entity);
					activity.startActivity(intent);
				}
			};
		}

		@Override
		protected ItemLongClickListener<CrossServiceEvent> createItemLongClickListener() {
			return new ItemLongClickListener<CrossServiceEvent>() {

				@Override
				public void onItemLongClick(CrossServiceEvent t) {
				}
			};
		}

	}

	private static class RepresentationEvent extends EntityDecorator {
		public RepresentationEvent(Entity entity) {
			super(entity);
		}

		/**
		 * Both formatters are static and shared by every instance; `MMMM` uses the default
		 * locale's full month name.
		 */
		private static SimpleDateFormat eventFileFormat = new SimpleDateFormat("yyyy-MM");
		private static SimpleDateFormat eventRepresentationFormat = new SimpleDateFormat("MMMM, yyyy");

		@Override
		public String getName() {
			final String superName = super.getName();
			return convertEventName(superName);
		}

		/**
		 * If parsing fails, the error is logged and the input name is returned unchanged, so a
		 * name not in `yyyy-MM` form still displays as-is.
		 */
		private static String convertEventName(String superName) {
			String name = superName;
			try {
				Date d = eventFileFormat.parse(name);
				name = eventRepresentationFormat.format(d);
			} catch (Exception e) {
				Log.e("", e);
			}
			return name;
		}

	}

}
