/*
 * Callback that DynamicListViewBuilder calls with the long-clicked item taken from the adapter.
 */
package com.torvoza.android.list;

public interface ItemLongClickListener<T> {
    public void onItemLongClick(T t);
}
