/*
 * Stand-in for the support library's ListFragment, under the renamed class and members the app
 * calls: the layout's android:id/list and android:id/empty become the list and its empty view.
 */
package android.support.v4.app;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class v extends k {
    private ListView list;
    private ListAdapter adapter;

    /** onListItemClick */
    public void a(ListView l, View v, int position, long id) {
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        list = (ListView) view.findViewById(android.R.id.list);
        list.setEmptyView(view.findViewById(android.R.id.empty));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                a(list, row, position, id);
            }
        });
        if (adapter != null) {
            list.setAdapter(adapter);
        }
    }

    /** setListAdapter; kept until the list exists */
    public void a(ListAdapter listAdapter) {
        adapter = listAdapter;
        if (list != null) {
            list.setAdapter(listAdapter);
        }
    }

    /** getListView */
    public ListView a() {
        return list;
    }

    /** registerForContextMenu */
    public void a(View view) {
        registerForContextMenu(view);
    }
}
