/*
 * Shows the file services of one `Device`, which arrives in-process through a `MemoryIntent`, and
 * titles the screen with the device name. The list is lazy: `device.getFileServices()` is only
 * called when a `LazyInitiatorIterator` first needs its inner iterator, and each row shows the
 * service name and used/total space in whole GB. Tapping a row opens `Files` on that service.
 * Long-pressing an ejectable service opens an options dialog, and choosing an option runs `eject`
 * on an `AsyncTask` behind a progress dialog, ending with a success or error toast.
 */
package com.torvoza.android.files;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilix.torvoza.api.Device;
import com.fenvilix.torvoza.api.FileService;
import com.fenvilix.torvoza.api.iterator.LazyInitiatorIterator;
import com.torvoza.android.MemoryIntent;
import com.torvoza.android.R;
import com.torvoza.android.base.Activity;
import com.torvoza.android.general.DialogUtils;
import com.torvoza.android.list.FileListActivity;
import com.torvoza.android.list.ItemLongClickListener;
import com.torvoza.android.list2.ListDataAdapter;
import com.torvoza.android.list2.ListItemBinder;
import com.torvoza.android.util.Log;
import com.torvoza.android.util.MemSize;

import java.util.Iterator;
import java.util.List;

public class Services extends FileListActivity<FileService> {

	public static class Intent extends MemoryIntent<Device> {
		public Intent(Context packageContext, Device device) {
			super(packageContext, device, Services.class);
		}

		private Intent(android.content.Intent intent) {
			super(intent);
		}

		/**
		 * Returns the `Device` that the `MemoryIntent` holds for this screen.
		 */
		private Device getDevice() {
			return getInstance();
		}
	}

	@Override
	public Intent getIntent() {
		// A plain intent is rewrapped once and stored, so `getDevice()` is reachable and the cast
		// below holds on every later call.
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
		final Device device = getIntent().getDevice();
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText(device.getName());
	}

	@Override
	protected DynamicListViewBuilder createDynamicListViewBuilder(ListView listView) {
		final Device device = getIntent().getDevice();
		// Each `iterator()` call returns a new lazy iterator, so services are fetched again
		// whenever the builder restarts iteration.
		return new DynamicListViewBuilder(this, listView, new Iterable<FileService>() {
			@Override
			public Iterator<FileService> iterator() {
				return new LazyInitiatorIterator<FileService>() {
					@Override
					protected Iterator<FileService> createInnerIterator() {
						// Stays `null` if `getFileServices()` throws. The exception is logged, not
						// rethrown, so the failure does not leave this method.
						Iterator<FileService> iterator = null;
						try {
							List<FileService> services = device.getFileServices();
							iterator = services.iterator();
						} catch (Exception e) {
							Log.e("Failed listing devices", e);
						}
						return iterator;
					}
				};
			}
		});
	}

	/**
	 * Declared as a non-static inner class so its listeners can call the enclosing activity's
	 * `startActivity` and `loadServiceMenu`.
	 */
	public class DynamicListViewBuilder extends com.torvoza.android.list.DynamicListViewBuilder<FileService> {

		public DynamicListViewBuilder(Activity activity, ListView listView, Iterable<FileService> iterable) {
			super(activity, listView, iterable);
		}

		@Override
		protected ListDataAdapter.Binder<FileService> createBinder() {
			return new BinderImpl();
		}

		@Override
		protected AdapterView.OnItemClickListener createItemClickListener() {
			return new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// `position` indexes the builder's data list in iterator order.
					FileService fileService = getDataList().get(position);
					startActivity(new Files.Intent(Services.this, fileService));
				}
			};
		}

		@Override
		protected ItemLongClickListener<FileService> createItemLongClickListener() {
			return new ItemLongClickListener<FileService>() {
				@Override
				public void onItemLongClick(FileService fileService) {
					loadServiceMenu(fileService);
				}
			};
		}

		public class BinderImpl extends ListItemBinder<FileService> {

			@Override
			protected void bindMainImage(ImageView mainImageView) {
				mainImageView.setImageResource(R.drawable.ppservice_2x);
			}

			@Override
			protected void bindPrimaryText(TextView textView) {
				textView.setText(get().getName());
			}

			@Override
			protected void bindSecondaryText(TextView textView) {
				FileService fileService = get();
				// Used space is total minus free, in bytes, before converting to GB.
				MemSize used = MemSize.Unit.B.create(fileService.getTotalSpace() - fileService.getFreeSpace());
				MemSize total = MemSize.Unit.B.create(fileService.getTotalSpace());
				// The `(int)` casts truncate, so 1.9 GB used of 31.7 GB shows as `Used: 1/31 GB`.
				String secondaryText = "Used: " + (int) used.convert(MemSize.Unit.GB).getSize() + "/"
						+ (int) total.convert(MemSize.Unit.GB).getSize() + " GB";
				textView.setText(secondaryText);
			}
		}
	}

	/**
	 * Offers the service's options (Eject) when it can be ejected.
	 */
	protected void loadServiceMenu(final FileService fileService) {
		// A non-ejectable service gets no dialog at all, so the long press has no visible effect.
		if (fileService.ejectable()) {
			new AlertDialog.Builder(this).setTitle(fileService.getName())
					.setItems(R.array.service_options, new DialogInterface.OnClickListener() {
						// `which` is ignored: every entry in `service_options` leads to eject.
						public void onClick(DialogInterface dialog, int which) {
							eject(fileService);
						}
					}).show();
		}
	}

	protected void eject(final FileService fileService) {
		// The progress dialog opens on the UI thread before the task starts and is dismissed in
		// `onPostExecute`.
		DialogUtils.showProgressDialog(this, R.string.ejecting_service);
		new AsyncTask<Object, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... params) {
				try {
					// Runs off the main thread; any exception is logged and reported as `false`
					// instead of propagating.
					fileService.eject();
				} catch (Exception e) {
					Log.e("", e);
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Runs on the main thread; the dialog is dismissed before either toast, whatever
				// the outcome.
				DialogUtils.dismissProgressDialog();
				if (result) {
					DialogUtils.showToast(Services.this, R.string.ejecting_service_success);
				} else {
					DialogUtils.showToast(Services.this, R.string.ejecting_service_error);
				}
			};
		}.execute();

	}
}
