/*
 * Turns bind(item, view) into bind(view) by storing the item in a ThreadLocal, so a subclass reads
 * it with get during that call on the same thread.
 */
package com.torvoza.android.list2;

import android.view.View;

public abstract class BinderBase<T> implements ListDataAdapter.Binder<T> {
    private ThreadLocal<T> threadLocal = new ThreadLocal<T>();

    public void bind(T item, View view) {
        threadLocal.set(item);
        bind(view);
    }

    protected T get() {
        return threadLocal.get();
    }

    protected abstract void bind(View view);
}
