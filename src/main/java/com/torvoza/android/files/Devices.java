/*
 * Shows the user's devices as a list, using the API session carried in the launching intent. The
 * list builder gets an iterable whose iterators fetch the device list from that session.
 * BinderImpl draws each row with an icon chosen by device kind and online state. Tapping an online
 * device opens its file browser directly when it has exactly one file service, and otherwise opens
 * a screen listing its services. Offline devices are drawn disabled and ignore taps.
 */
package com.torvoza.android.files;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilix.torvoza.api.Device;
import com.fenvilix.torvoza.api.Entity;
import com.fenvilix.torvoza.api.TorvozaAPI;
import com.fenvilix.torvoza.api.iterator.LazyInitiatorIterator;
import com.torvoza.android.BaseIntent;
import com.torvoza.android.R;
import com.torvoza.android.base.Activity;
import com.torvoza.android.list.FileListActivity;
import com.torvoza.android.list.ItemLongClickListener;
import com.torvoza.android.list2.ListDataAdapter;
import com.torvoza.android.list2.ListItemBinder;
import com.torvoza.android.util.Log;

import java.util.Iterator;
import java.util.List;

public class Devices extends FileListActivity<Device> {

	public static class Intent extends BaseIntent {
		public Intent(Context packageContext, TorvozaAPI session) {
			super(packageContext, Devices.class, session);
		}
		private Intent(android.content.Intent intent) {
			super(intent);
		}
	}
	
	// Wraps the launching intent so the session can be read from it
	@Override
	public Intent getIntent() {
		// The wrap happens only while the stored intent is still a plain one; setIntent keeps the
		// wrapped object, so later calls return it unchanged.
		if (!(super.getIntent() instanceof Intent)) {
			setIntent(new Intent(super.getIntent()));
		}
		return (Intent) super.getIntent();
	}
	
	@Override
	protected void onCreateSpecific(Bundle savedInstanceState) {
		super.onCreateSpecific(savedInstanceState);
	}
	
	@Override
	protected void customTitle() {
		((TextView)findViewById(R.id.title)).setText(R.string.devices);
	}
	
	@Override
	protected DynamicListViewBuilder createDynamicListViewBuilder(ListView listView) {
		// The session is read once here and captured by the iterable. Each iterator() call builds
		// a fresh lazy iterator, so nothing is fetched when the builder is made, and every new
		// pass over the list asks the session for devices again.
		final TorvozaAPI session = getIntent().getSession();
		return new DynamicListViewBuilder(this, listView, new Iterable<Device>() {
			@Override
			public Iterator<Device> iterator() {
				return new LazyInitiatorIterator<Device>() {
					@Override
					protected Iterator<Device> createInnerIterator() {
						try {
							List<Device> devices = session.getUser().listDevices();
							return devices.iterator();
						} catch (Exception e) {
							Log.e("Failed listing devices", e);
						}
						return null;
					}
				};
			}
		});
	}

	public class DynamicListViewBuilder extends com.torvoza.android.list.DynamicListViewBuilder<Device> {
		public DynamicListViewBuilder(Activity context, ListView listView, Iterable<Device> generator) {
			super(context, listView, generator);
		}
		
		@Override
		protected ListDataAdapter.Binder<Device> createBinder() {
			return new BinderImpl();
		}
		
		@Override
		protected AdapterView.OnItemClickListener createItemClickListener() {
			return new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Device device = getDataList().get(position);
					// Taps on offline devices do nothing. Example: a device with one file service
					// goes straight to Files for that service, while one with zero or two services
					// opens Services for the device.
					if (device.isOnline()) {
						if (device.getFileServices().size() == 1)
							startActivity(new Files.Intent(Devices.this, (Entity) device.getFileServices().get(0)));
						else
							startActivity(new Services.Intent(Devices.this, device));
					}
				}
			};
		}
		
		@Override
		protected ItemLongClickListener<Device> createItemLongClickListener() {
			return new ItemLongClickListener<Device>() {
				@Override
				public void onItemLongClick(Device item) {					
				}
			};
		}
		
		private class BinderImpl extends ListItemBinder<Device> {
			@Override
			protected void bindMainImage(ImageView view) {
				Device device = get();
				// The cloud icon ignores online status. PCs and other devices use the g variant
				// when online and the y variant when offline.
				view.setImageResource(
						  device.isTorvozaCloud() ? R.drawable.cloud
						: device.isTorvozaPC() ? (device.isOnline() ? R.drawable.ppsoftware_g : R.drawable.ppsoftware_y)
						: (device.isOnline() ? R.drawable.ppdevice_g : R.drawable.ppdevice_y));
			}
			
			@Override
			protected void bindPrimaryText(TextView view) {
				view.setText(get().getName());
			}
			
			@Override
			protected void bindSecondaryText(TextView view) {
				view.setText(get().isOnline() ? R.string.online : R.string.offline);
			}
			
			@Override
			public void bind(View view) {
				super.bind(view);
				// Offline rows are drawn disabled, which matches the click listener's online
				// check.
				view.setEnabled(get().isOnline());
			}
		}
	}
}
