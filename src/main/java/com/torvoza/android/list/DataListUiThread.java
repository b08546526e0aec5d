/*
 * DataList variant that posts each added item to the Handler of the thread that built it, so the
 * list contents change on that thread rather than on the loading thread.
 */
package com.torvoza.android.list;

import android.os.Handler;

import com.fenvilix.torvoza.api.iterator.DataList;

import java.util.Iterator;

public class DataListUiThread<T> extends DataList<T> {
    /**
     * Field initializers run after the super constructor, so any wakeup or add made by the
     * DataList constructor sees null here; creating the Handler needs a Looper on the constructing
     * thread.
     */
    private Handler handler = new Handler();

    public DataListUiThread(Iterator<T> iterator) {
        this(iterator, 32, -1);
    }

    public DataListUiThread(Iterator<T> iterator, int chunk, int position) {
        super(iterator, chunk, position);

        wakeup();
    }

    @Override
    public boolean add(final T item) {
        // When the add is posted it runs later, so this returns false whatever the later add does.
        boolean result = false;
        if (handler == null) {
            result = super.add(item);
        } else {
            handler.post(new Runnable() {
                public void run() {
                    DataListUiThread.super.add(item);
                }
            });
        }
        return result;
    }

    @Override
    protected void wakeup() {
        if (handler != null) {
            super.wakeup();
        }
    }
}
