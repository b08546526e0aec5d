package com.torvoza.android.util;

import com.fenvilix.torvoza.api.utils.Observer;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Decorator caching the result of another AsyncExecutor.
 * 
 * The memory is implicitly managed by the {@link SoftReference}-mechanism. 
 *
 * @param <K> the key type used
 * @param <V> the value type
 */
public class AsyncExecutorCache<K, V> implements AsyncExecutor<K, V> {

	private AsyncExecutor<K, V> inner;
	private Map<K, SoftReference<V>> backgroundData = new ConcurrentHashMap<K, SoftReference<V>>();
	
	public AsyncExecutorCache(AsyncExecutor<K, V> decorated) {
		inner = decorated;
	}
	
	@Override
	public void executeAsync(final K source, final Observer<V> observer) {
		// A cleared soft reference counts as a miss, so the value is fetched again.
		SoftReference<V> vRef = this.backgroundData.get(source);
		final V v = vRef == null ? null : vRef.get();
		if (v != null) {
			observer.update(v);
		} 
		else {
			// The result is stored before the observer is notified, so a lookup from inside the
			// observer already hits the cache. Concurrent misses on one key all reach the inner
			// executor.
			inner.executeAsync(source, new Observer<V>() {
				@Override
				public void update(V result) {
		            backgroundData.put(source, new SoftReference<V>(result));
					observer.update(result);
				}
			});
		}
	}

	/**
	 * Returns the cached value without triggering a fetch; null when absent or already collected.
	 */
	public V get(K key) {
		SoftReference<V> v = this.backgroundData.get(key);
		return v == null ? null : v.get();
	}

}
