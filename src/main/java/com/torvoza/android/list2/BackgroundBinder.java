/*
 * Binder that converts each item to a value asynchronously and caches results in soft references
 * keyed by the item. bind uses a still-reachable cached value. Otherwise it starts convertAsync,
 * unless that item failed within the last ten seconds. Successes schedule a single adapter refresh
 * one second later, and the next bind takes the value from the cache.
 */
package com.torvoza.android.list2;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fenvilix.torvoza.api.utils.Observer;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BackgroundBinder<T, V> implements ListDataAdapter.Binder<T> {
	private static final int FAIL_RETRY_INTERVAL = 10000;
	private static final int LIST_REFRESH_INTERVAL = 1000;
	private static final int MESSAGE_ID = 0;
	private ConcurrentHashMap<T, SoftReference<V>> backgroundData = new ConcurrentHashMap<T, SoftReference<V>>();
	private Map<T, Long> failedData = new ConcurrentHashMap<T, Long>();
	private Handler handler;

	public BackgroundBinder(final ListDataAdapter<T> listAdapter) {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				listAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Items are map keys, so T needs equals and hashCode that stay stable while an entry is
	 * cached.
	 */
	public final void bind(final T item, View view) {
		SoftReference<V> reference = backgroundData.get(item);
		V value = reference != null ? reference.get() : null;
		if (value != null) {
			bindConverted(value, view);
		} else {
			if (reference != null) {
				backgroundData.remove(item);
			}
			Long lastFailTime = failedData.get(item);
			if (lastFailTime != null) {
				// Example: a failure recorded at 5000 ms skips the item until 15000 ms; from then
				// on the record is removed and conversion is tried again.
				if (System.currentTimeMillis() - lastFailTime < FAIL_RETRY_INTERVAL) {
					return;
				} else {
					failedData.remove(item);
				}
			}
			Observer<V> observer = new Observer<V>() {
				public void update(V value) {
					if (value == null) {
						// A null result is recorded as a failure instead of being cached.
						failedData.put(item, System.currentTimeMillis());
					} else {
						backgroundData.put(item, new SoftReference<V>(value));
						if (!handler.hasMessages(MESSAGE_ID)) {
							handler.sendEmptyMessageDelayed(MESSAGE_ID,
									LIST_REFRESH_INTERVAL);
						}
					}
				}
			};
			convertAsync(item, observer);
		}
	}

	protected abstract void convertAsync(T item, Observer<V> observer);

	protected abstract void bindConverted(V value, View view);
}
