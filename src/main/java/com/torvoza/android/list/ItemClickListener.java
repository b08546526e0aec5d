/*
 * Callback that receives the clicked list item itself rather than its position or view.
 */
package com.torvoza.android.list;

public interface ItemClickListener<T> {
    public void onItemClick(T t);
}
