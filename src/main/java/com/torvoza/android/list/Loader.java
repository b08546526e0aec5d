/*
 * Loads items in batches and pauses once the count loaded exceeds the current limit. load runs the
 * loop and blocks while paused, so updateLimit must be called from another thread. Each nonempty
 * batch from loadMore goes to the observers; an empty batch ends loading. loadingObservable
 * reports each change of the loading flag.
 */
package com.torvoza.android.list;

import com.fenvilix.torvoza.api.TorvozaException;
import com.fenvilix.torvoza.api.utils.Observable;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Semaphore;

public abstract class Loader<T> extends Observable<List<T>> {
    private boolean finished = false;
    private boolean loading = false;

    private int limit = 0;
    private int loaded = 0;
    private Observable<Boolean> loadingObservable = new Observable<Boolean>();
    /**
     * Starts with no permits; each rise of the limit in updateLimit adds one.
     */
    private Semaphore allowMoreLoading = new Semaphore(0);

    public void load() throws IOException, TorvozaException {
        List<T> items;
        for (;;) {
            // Example: with limit 0, a first batch of 20 makes loaded 20 > 0, so the loop waits;
            // after updateLimit(40) it loads to 40, which is not > 40, then to 60 and waits again.
            if (loaded > limit) {
                changeLoading(false);
                // wait until updateLimit grants at least one permit
                allowMoreLoading
                        .acquireUninterruptibly(Math.max(1, allowMoreLoading.availablePermits()));
                continue;
            }
            changeLoading(true);
            items = loadMore();
            // An empty batch is the only normal end; if loadMore throws, finished stays false and
            // loading stays true.
            if (items.isEmpty()) {
                break;
            } else {
                loaded += items.size();
                notifyObservers(items);
            }
        }
        finished = true;
        changeLoading(false);
    }

    private void changeLoading(boolean loading) {
        // Observers are told only of real changes, not of repeated sets to the same value.
        if (this.loading != loading) {
            this.loading = loading;
            loadingObservable.notifyObservers(this.loading);
        }
    }

    public abstract List<T> loadMore() throws IOException, TorvozaException;

    public boolean isFinished() {
        return finished;
    }

    public boolean isLoading() {
        return loading;
    }

    public void updateLimit(int limit) {
        // A limit equal to or lower than the current one is ignored, so the limit never decreases
        // and no permit is released for it.
        if (limit > this.limit) {
            this.limit = limit;
            allowMoreLoading.release();
        }
    }

    public int getLimit() {
        return limit;
    }

    public Observable<Boolean> getLoadingObservable() {
        return loadingObservable;
    }
}
