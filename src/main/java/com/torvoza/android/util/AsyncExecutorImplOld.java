/*
 * Runs keyed jobs one at a time on a single worker thread started by the constructor. It takes the
 * newest request first from a queue of at most 20 and passes each result, or null when execute
 * throws, to that request's observer. The worker sleeps on locker while the list is empty, and
 * executeAsync wakes it with notify.
 */
package com.torvoza.android.util;

import android.util.Pair;

import com.fenvilix.torvoza.api.utils.Observer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AsyncExecutorImplOld<K, V> implements AsyncExecutor<K, V> {

	private int maxQueueSize = 20;
	
    private Object locker = new Object();

    private LinkedList<Pair<K, Observer<V>>> list = new LinkedList<Pair<K, Observer<V>>>();
    private ConcurrentHashMap<K, K> waitingURL = new ConcurrentHashMap<K, K>();
    
	/**
	 * The thread starts here and loops with no exit, so each instance keeps its own thread for the
	 * life of the process.
	 */
	public AsyncExecutorImplOld(){
		new Thread(new Runnable() {
            public void run() {
                while (true) {
                	Pair<K, Observer<V>> pair = null;
                	V result = null;
                    try {
                        synchronized (locker) {
                            // The check repeats after each wake, so a spurious wakeup only waits
                            // again.
                            while (list.isEmpty()) {
                            	locker.wait();
                            }
                            pair = list.removeFirst();
                            waitingURL.remove(pair.first);
                        }
                    } catch (InterruptedException ie) {
                        Log.d("", ie);
                        continue;
                    }
                    try {
                    	result = execute(pair.first);
                    } catch (Exception e) {
                        Log.e("Bitmap url could not be downloaded: " + pair.first, e);
                    }
                    pair.second.update(result);
                }
            }
		}).start();		
	}	

	@Override
	public void executeAsync(final K source, final Observer<V> observer) {
        if (source == null) {
            return;
        }
        synchronized (locker) {
            // When the queue is full, the oldest entry is dropped and its observer gets no call.
            if (list.size() >= this.maxQueueSize){
            	Pair<K, Observer<V>> last = list.removeLast();
            	waitingURL.remove(last.first);
            }
            // Any older entry for the same key is removed, so only the newest observer is
            // notified.
            if (waitingURL.contains(source)) {
                for (Iterator<Pair<K, Observer<V>>> it = list.iterator(); it.hasNext();) {
                    Pair<K, Observer<V>> p = it.next();
                    if(p.first.equals(source)){
                    	it.remove();
                	}
            	}
            }
            list.addFirst(new Pair<K, Observer<V>>(source, observer));
            waitingURL.put(source, source);
            // Only one thread ever waits on locker, so notify reaches it.
            locker.notify();
        }
	}
	
	protected abstract V execute(K source) throws Exception;

}
