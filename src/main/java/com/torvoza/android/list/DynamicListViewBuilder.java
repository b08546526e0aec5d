/*
 * Builds a list whose rows come from an iterable that loads in the background. buildView sets up
 * the adapter and the click listeners, then calls refresh; refresh can be called again later to
 * restart loading from a fresh iterator. While items load, a footer row is shown; each added item
 * notifies the adapter, and when loading is done the footer is removed on the handler's thread.
 * buildView must run before refresh, since refresh uses the adapter that buildView creates.
 */
package com.torvoza.android.list;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvilix.torvoza.api.iterator.DataList;
import com.fenvilix.torvoza.api.utils.Observer;
import com.torvoza.android.R;
import com.torvoza.android.base.Activity;
import com.torvoza.android.list2.ListDataAdapter;
import com.torvoza.android.util.Log;

import java.util.HashMap;

public abstract class DynamicListViewBuilder<T> {
    private ListView listView;
    protected Activity activity;
    private View footerView;
    private ListDataAdapter<T> listDataAdapter;
    private DataListUiThread<T> dataList;
    private Iterable<T> iterable;
    /**
     * Handler bound to the constructing thread's Looper; it moves footer removal onto that thread
     * from whatever thread reports LOADING_DONE.
     */
    private Handler handler = new Handler();

    public DynamicListViewBuilder(Activity activity, ListView listView,
            Iterable<T> iterable) {
        this.listView = listView;
        this.activity = activity;
        this.iterable = iterable;
    }

    public void buildView() {
        listView.setFastScrollEnabled(true);
        listView.setSmoothScrollbarEnabled(true);
        listDataAdapter = new ListDataAdapter<T>(activity,
                getListItemResourceId());
        listDataAdapter.setBinder(createBinder());
        final AdapterView.OnItemClickListener itemClickListener = createItemClickListener();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                itemClickListener.onItemClick(parent, view, position, id);
            }
        });

        final ItemLongClickListener<T> itemLongClickListener = createItemLongClickListener();
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Looks up the clicked item so the subclass listener receives the item, not its
                // position; returning true consumes the long click.
                T t = listDataAdapter.getItem(position);
                itemLongClickListener.onItemLongClick(t);
                return true;
            }
        });
        refresh();
    }

    public void refresh() {
        if (dataList != null) {
            // Detaches observers from the previous list so its late events no longer touch the
            // adapter or the footer after a restart.
            dataList.clearObservers();
        }

        removeFooterView();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated against listView with attachToRoot false, so layout params come from the list
        // without making the footer a child yet.
        footerView = inflater.inflate(R.layout.loading_footer, listView, false);
        // A click listener on the footer makes taps on the loading row be handled by the footer
        // view itself.
        footerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Intercept click
            }
        });
        listView.addFooterView(footerView);
        listView.setAdapter(listDataAdapter);

        // A new iterator is taken on each refresh, so the iterable must support being iterated
        // more than once.
        dataList = new DataListUiThread<T>(iterable.iterator());
        listDataAdapter.setItems(dataList);
        dataList.register(DataList.Event.ITEM_ADDED,
                new Observer<HashMap<String, Object>>() {
                    public void update(HashMap<String, Object> data) {
                        listDataAdapter.notifyDataSetChanged();
                    }

                });
        dataList.register(DataList.Event.LOADING_DONE,
                new Observer<HashMap<String, Object>>() {

                    public void update(HashMap<String, Object> data) {
                        // Captures this observer so the posted task can unregister exactly this
                        // one.
                        final Observer<HashMap<String, Object>> observer = this;
                        handler.post(new Runnable() {
                            public void run() {
                                // unRegister returns true only while this observer is still
                                // registered, so a list already replaced by refresh (its observers
                                // cleared) cannot remove the newer footer.
                                if (dataList.unRegister(observer)) {
                                    removeFooterView();
                                }
                            }
                        });
                    }
                });
    }

    private void removeFooterView() {
        // footerView is nulled only after a successful removal, so if removal throws the view is
        // kept for the next attempt.
        if (footerView != null) {
            try {
                listView.removeFooterView(footerView);
                footerView = null;
            } catch (Exception e) {
                Log.e("", e);
            }
        }
    }

    public ListDataAdapter<T> getListDataAdapter() {
        return listDataAdapter;
    }

    public ListView getView() {
        return listView;
    }

    public DataListUiThread<T> getDataList() {
        return dataList;
    }

    protected int getListItemResourceId() {
        return R.layout.list_item;
    }

    protected abstract ListDataAdapter.Binder<T> createBinder();

    protected abstract AdapterView.OnItemClickListener createItemClickListener();

    protected abstract ItemLongClickListener<T> createItemLongClickListener();
}
