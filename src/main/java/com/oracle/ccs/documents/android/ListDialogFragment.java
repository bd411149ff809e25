/*
 * Base dialog fragment that finds a ListView in its view and connects an adapter and item clicks
 * to it; subclasses react to clicks by overriding onListItemClick. ensureList locates the list
 * lazily, after view creation and on each getListView or getEmptyView call, and caches it once
 * found. An adapter set before the list exists is kept in a field and applied when the list is
 * found.
 */
package com.oracle.ccs.documents.android;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public abstract class ListDialogFragment extends BaseDialogFragment {
    protected ListView listView;
    protected ListAdapter adapter;
    private View emptyView;
    /**
     * Forwards clicks to onListItemClick. The cast to ListView holds because this listener is
     * attached only to the located list.
     */
    private final AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            onListItemClick((ListView) parent, view, position, id);
        }
    };


    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureList();
    }

    public ListView getListView() {
        ensureList();
        return listView;
    }

    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // To be overridden as needed
    }

    public View getEmptyView() {
        ensureList();
        return emptyView;
    }

    /**
     * Before the list exists the adapter is only stored; ensureList applies it later.
     */
    public void setListAdapter(final ListAdapter listAdapter) {
        this.adapter = listAdapter;
        if (listView != null) {
            listView.setAdapter(listAdapter);
        }
    }

    /**
     * Throws IllegalStateException when called before the fragment has a view, for example
     * getListView from onCreate.
     */
    private void ensureList() {
        if (listView != null) {
            return;
        }

        final View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        // A root that is itself the ListView is used as it is. No empty view is set up for it
        // here; the stored adapter and click forwarding still are.
        if (root instanceof ListView) {
            listView = (ListView) root;
            if (adapter != null) {
                listView.setAdapter(adapter);
            }
            listView.setOnItemClickListener(m_onItemClickListener);
        } else {
            // Stays null when the layout has no android.R.id.empty view; setEmptyView(null) then
            // leaves the list with no empty view.
            emptyView = root.findViewById(android.R.id.empty);
            try {
                // A view with the list id but of another type fails this cast and is reported as a
                // RuntimeException with a clearer message.
                listView = (ListView) root.findViewById(android.R.id.list);
                if (listView == null) {
                    throw new RuntimeException(
                            "Your content must have a ListView whose id attribute is " +
                                    "'android.R.id.list'");
                }
            } catch (ClassCastException e) {
                throw new RuntimeException(
                        "Content has view with id attribute 'android.R.id.list' "
                                + "that is not a ListView class", e);
            }

            listView.setEmptyView(emptyView);
            if (adapter != null) {
                listView.setAdapter(adapter);
            }
            listView.setOnItemClickListener(m_onItemClickListener);
        }
    }
}
