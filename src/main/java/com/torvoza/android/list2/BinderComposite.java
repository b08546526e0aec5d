/*
 * Combines several binders into one that calls each of them on the same item and view, in the
 * order passed to create. The constructor is private, so create is the only way to build one.
 */
package com.torvoza.android.list2;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

public class BinderComposite<T> implements ListDataAdapter.Binder<T> {
    ArrayList<ListDataAdapter.Binder<T>> binders = new ArrayList<ListDataAdapter.Binder<T>>();

    private BinderComposite(ListDataAdapter.Binder<T>... binders) {
        Collections.addAll(this.binders, binders);
    }

    public static <T> ListDataAdapter.Binder<T> create(ListDataAdapter.Binder<T>... binders) {
        return new BinderComposite<T>(binders);
    }

    public void bind(T item, View view) {
        for (ListDataAdapter.Binder<T> binder : binders) {
            binder.bind(item, view);
        }
    }
}
