/*
 * Click listener for the clear button that forwards each click to onSearchBarClear, doing nothing
 * once its weakly held target has been collected.
 */
package com.oracle.ccs.mobile.android.ui.searchbar;

import android.view.View;

import java.lang.ref.WeakReference;

public class SearchBarClearListener implements View.OnClickListener {
    private WeakReference<ISearchBarSupport> m_searchBarReference = null;

    public SearchBarClearListener(ISearchBarSupport activity) {
        m_searchBarReference = new WeakReference<>(activity);
    }

    @Override
    public void onClick(View v) {
        ISearchBarSupport searchBar = m_searchBarReference.get();
        if (searchBar != null) {
            // clear search
            searchBar.onSearchBarClear();
        }
    }
}
