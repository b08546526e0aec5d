/*
 * Base activity that, in onCreateSpecific, sets the title through the subclass, finds the view
 * with id android.R.id.list and asks the subclass for a DynamicListViewBuilder, which it builds at
 * once. getListDataAdapter goes through that builder, so calling it before onCreateSpecific throws
 * a NullPointerException. getDynamicListViewBuilder returns null until then.
 */
package com.torvoza.android.list;

import android.os.Bundle;
import android.widget.ListView;

import com.torvoza.android.base.Activity;
import com.torvoza.android.list2.ListDataAdapter;

public abstract class FileListActivity<T> extends Activity {
    private DynamicListViewBuilder<T> dynamicListViewBuilder;

    protected ListDataAdapter<T> getListDataAdapter() {
        return dynamicListViewBuilder.getListDataAdapter();
    }

    @Override
    protected void onCreateSpecific(Bundle savedInstanceState) {
        customTitle();

        ListView listView = (ListView) findViewById(android.R.id.list);
        dynamicListViewBuilder = createDynamicListViewBuilder(listView);
        dynamicListViewBuilder.buildView();
    }

    protected DynamicListViewBuilder<T> getDynamicListViewBuilder() {
        return dynamicListViewBuilder;
    }

    protected abstract DynamicListViewBuilder<T> createDynamicListViewBuilder(ListView listView);

    protected abstract void customTitle();

}
