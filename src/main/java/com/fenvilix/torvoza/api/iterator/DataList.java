package com.fenvilix.torvoza.api.iterator;

import com.fenvilix.torvoza.api.TorvozaAPI;
import com.fenvilix.torvoza.api.utils.Observer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * A list filled from an iterator in the background, a chunk at a time: the first chunk when it is
 * built, the next one whenever an item near the loaded end is read. Each item goes through
 * {@link #add}, which fires ITEM_ADDED; LOADING_DONE fires once all items are added.
 */
public class DataList<T> extends ArrayList<T> {

    public enum Event {
        ITEM_ADDED, LOADING_DONE
    }

    private final Iterator<T> iterator;
    private final int chunk;
    private final Map<Event, List<Observer<HashMap<String, Object>>>> observers =
            new EnumMap<Event, List<Observer<HashMap<String, Object>>>>(Event.class);
    private final AtomicBoolean loading = new AtomicBoolean(false);
    private final AtomicBoolean doneFired = new AtomicBoolean(false);
    /** Items taken from the iterator, and items that reached the list. */
    private volatile int consumed;
    private volatile int added;
    private volatile boolean exhausted;

    /**
     * Loads the items up to index position at once (none for -1), then starts loading the rest.
     */
    public DataList(Iterator<T> iterator, int chunk, int position) {
        this.iterator = iterator;
        this.chunk = chunk;
        for (Event event : Event.values()) {
            // Copy-on-write lists let observers be added or removed while another thread is firing
            // an event.
            observers.put(event, new CopyOnWriteArrayList<Observer<HashMap<String, Object>>>());
        }
        // Loads position + 1 items on the calling thread before the constructor returns. For
        // example, position 9 loads ten items and -1 loads none. There is no look-ahead here.
        load(position + 1, false);
        wakeup();
    }

    /**
     * Loads the next chunk on a background thread, unless one is loading or all are loaded.
     */
    protected void wakeup() {
        // The compare-and-set lets only one loader run at a time. A call while one runs does
        // nothing.
        if (exhausted || !loading.compareAndSet(false, true)) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    load(chunk, true);
                } finally {
                    // Cleared in finally, so a failed load does not block later wakeups.
                    loading.set(false);
                }
            }
        }, "DataList loader").start();
    }

    /**
     * @param lookAhead whether to ask the iterator for more after the last item; only off the UI
     *                  thread, since that may fetch a page
     */
    private void load(int count, boolean lookAhead) {
        try {
            for (int i = 0; i < count; i++) {
                if (!iterator.hasNext()) {
                    exhausted = true;
                    break;
                }
                T item = iterator.next();
                // consumed rises before add, so doneLoading stays false until the item is in the
                // list.
                consumed++;
                add(item);
            }
            if (lookAhead && !exhausted) {
                // Checking after the chunk marks the end as soon as the last item is in.
                // LOADING_DONE then fires without another wakeup.
                exhausted = !iterator.hasNext();
            }
        } catch (RuntimeException e) {
            TorvozaAPI.getLogger().log(Level.SEVERE, "Failed loading list items", e);
            // An iterator failure ends loading. Items already added stay.
            exhausted = true;
        }
        // Checked after each load, since a load may add nothing yet find the iterator used up.
        fireDoneOnce();
    }

    private void fireDoneOnce() {
        if (doneLoading() && doneFired.compareAndSet(false, true)) {
            fire(Event.LOADING_DONE, new HashMap<String, Object>());
        }
    }

    @Override
    public boolean add(T item) {
        boolean result;
        // Only the list change is locked. Observers are told outside the lock.
        synchronized (this) {
            result = super.add(item);
            added++;
        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("item", item);
        fire(Event.ITEM_ADDED, data);
        fireDoneOnce();
        return result;
    }

    @Override
    public T get(int index) {
        T item;
        synchronized (this) {
            item = super.get(index);
        }
        // Reading within half a chunk of the loaded end starts the next load. For example, with
        // chunk 20 and 40 added, index 30 or more wakes the loader.
        if (index >= added - chunk / 2) {
            wakeup();
        }
        return item;
    }

    @Override
    public synchronized int size() {
        return super.size();
    }

    @Override
    public synchronized boolean remove(Object o) {
        return super.remove(o);
    }

    /**
     * @return true once the iterator is used up and all its items are in the list
     */
    public boolean doneLoading() {
        // exhausted alone is not enough, since the last item may be taken but not yet added.
        return exhausted && added >= consumed;
    }

    /**
     * An observer of LOADING_DONE registered after loading ended is told at once.
     */
    public void register(Event event, Observer<HashMap<String, Object>> observer) {
        observers.get(event).add(observer);
        // LOADING_DONE fires only once, so a late observer is told directly.
        if (event == Event.LOADING_DONE && doneFired.get()) {
            observer.update(new HashMap<String, Object>());
        }
    }

    /**
     * @return true if the observer was registered
     */
    public boolean unRegister(Observer<HashMap<String, Object>> observer) {
        boolean removed = false;
        for (List<Observer<HashMap<String, Object>>> list : observers.values()) {
            removed |= list.remove(observer);
        }
        return removed;
    }

    public void clearObservers() {
        for (List<Observer<HashMap<String, Object>>> list : observers.values()) {
            list.clear();
        }
    }

    private void fire(Event event, HashMap<String, Object> data) {
        for (Observer<HashMap<String, Object>> observer : observers.get(event)) {
            observer.update(data);
        }
    }
}
