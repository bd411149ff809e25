/*
 * Text watcher that reports every change in the search field to its weakly held target as
 * onSearchQueryChanged, leaving the before and after callbacks empty.
 */
package com.oracle.ccs.mobile.android.ui.searchbar;

import android.text.Editable;
import android.text.TextWatcher;

import java.lang.ref.WeakReference;

public class SearchBarTextChangedListener implements TextWatcher {
    private WeakReference<ISearchBarSupport> m_searchBarReference = null;

    public SearchBarTextChangedListener(ISearchBarSupport activity) {
        m_searchBarReference = new WeakReference<>(activity);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Passes no text along, so the target reads the current query itself; this also runs for
        // changes made by setText.
        ISearchBarSupport searchBar = m_searchBarReference.get();
        if (searchBar != null)
            searchBar.onSearchQueryChanged();
    }
}
