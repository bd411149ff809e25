/*
 * Click listener for the custom search button that hides the soft keyboard and then runs the
 * search on a weakly held target, skipping both once that target has been collected.
 */
package com.oracle.ccs.mobile.android.ui.searchbar;

import android.view.View;

import java.lang.ref.WeakReference;

public class SearchBarClickListener implements View.OnClickListener {
    private WeakReference<ISearchBarSupport> m_searchBarReference = null;

    public SearchBarClickListener(ISearchBarSupport activity) {
        m_searchBarReference = new WeakReference<>(activity);
    }

    @Override
    public void onClick(View v) {
        ISearchBarSupport searchBar = m_searchBarReference.get();
        if (searchBar != null) {
            searchBar.onSearchBarHideSoftKeyboard(v);
            searchBar.onSearchBarExecuteSearch();
        }
    }
}
