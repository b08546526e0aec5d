/*
 * Runs keyed jobs from a newest-first queue of at most 20 on up to three worker threads. Each
 * worker hands its job's result to the observer queued with it, or null when execute throws.
 * executeAsync and the workers share the list and the waitingURL key index, and touch both only
 * while holding locker. Subclasses supply execute, which runs on a worker thread, as does the
 * observer call.
 */
package com.torvoza.android.util;

import android.util.Pair;

import com.fenvilix.torvoza.api.utils.Observer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AsyncExecutorImpl<K, V> implements AsyncExecutor<K, V> {

	/**
	 * When this many jobs are pending, the oldest is dropped and its observer is never called.
	 */
	private int maxQueueSize = 20;
	
    private final int maxThreads = 3;
    private AtomicInteger runningThreads = new AtomicInteger(0);
    
    private Object locker = new Object();

    private LinkedList<Pair<K, Observer<V>>> list = new LinkedList<Pair<K, Observer<V>>>();
    private ConcurrentHashMap<K, K> waitingURL = new ConcurrentHashMap<K, K>();

    /**
     * Starts a worker unless three already run, and the increment-then-check keeps the count at
     * three or below. executeAsync calls this while holding locker, so a worker cannot find the
     * list empty and exit between the add and this check.
     */
    private void wakeup() {
        if (this.runningThreads.incrementAndGet() > this.maxThreads) {
            this.runningThreads.decrementAndGet();
            return;
        }
        
        new Thread(new Runnable() {
            public void run() {
                while (true) {
                    Pair<K, Observer<V>> pair = null;
                    V result = null;
                    synchronized (locker) {
                        // The exit and the decrement happen under the lock, so a concurrent
                        // executeAsync sees the count after the worker has left.
                        if (list.isEmpty()) {
                            runningThreads.decrementAndGet();
                            return;
                        }
                        pair = list.removeFirst();
                        waitingURL.remove(pair.first);
                    }
                    try {
                        result = execute(pair.first);
                    } catch (Exception e) {
                        Log.e("Bitmap url could not be downloaded: " + pair.first, e);
                    }
                    // The observer runs outside the lock, so a slow observer does not block new
                    // requests.
                    pair.second.update(result);
                }
            }
        }).start();
    }
    
    public AsyncExecutorImpl(){}

	@Override
	public void executeAsync(final K key, final Observer<V> observer) {
        if (key == null) {
            return;
        }
        synchronized (locker) {
            if (list.size() >= this.maxQueueSize){
            	Pair<K, Observer<V>> last = list.removeLast();
            	waitingURL.remove(last.first);
            }
            // On a ConcurrentHashMap, contains tests values, and each key maps to itself, so this
            // tests the key. The older pending entry is removed, so only the newest observer for a
            // key is notified.
            if (waitingURL.contains(key)) {
                for (Iterator<Pair<K, Observer<V>>> it = list.iterator(); it.hasNext();) {
                    Pair<K, Observer<V>> p = it.next();
                    if(p.first.equals(key)){
                    	it.remove();
                	}
            	}
            }
            // Workers take from the front, so the newest request runs before older ones.
            list.addFirst(new Pair<K, Observer<V>>(key, observer));
            waitingURL.put(key, key);
            wakeup();
        }
	}
	
	protected abstract V execute(K source) throws Exception;
}
