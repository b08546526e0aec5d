package com.torvoza.android.list2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter over a live list: it holds the list it is given, inflates one layout per row, recycling
 * rows, and has its {@link Binder} fill each row every time it is shown.
 */
public class ListDataAdapter<T> extends BaseAdapter {

	/**
	 * Fills a row's views from its item.
	 */
	public interface Binder<T> {
		void bind(T item, View view);
	}

	protected LayoutInflater inflater;
	private final int layoutResId;
	/**
	 * The list is held by reference. Changes made to it from outside need notifyDataSetChanged()
	 * before the view sees them.
	 */
	private List<T> items;
	private Binder<T> binder;

	public ListDataAdapter(Context context, int layoutResId) {
		// A mutable ArrayList, so addAll and remove work on an adapter built without a list.
		this(context, layoutResId, new ArrayList<T>());
	}

	public ListDataAdapter(Context context, int layoutResId, List<T> items) {
		this.inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
		this.items = items;
	}

	public void setBinder(Binder<T> binder) {
		this.binder = binder;
	}

	public void setItems(List<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public List<T> getItems() {
		return items;
	}

	public void addAll(Collection<? extends T> collection) {
		items.addAll(collection);
		notifyDataSetChanged();
	}

	public void remove(T item) {
		// Removes only the first element equal to item.
		items.remove(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so a row's id changes whenever rows above it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still shows the previous item's content, so the binder must set every
		// view it fills. Without a binder, rows are shown as inflated or as last bound.
		View view = convertView != null ? convertView : inflater.inflate(layoutResId, parent, false);
		if (binder != null) {
			binder.bind(getItem(position), view);
		}
		return view;
	}
}
