/*
 * Callbacks that a search bar's listeners and its owning screen use to report search events.
 */
package com.oracle.ccs.mobile.android.ui.searchbar;

import android.view.View;

public interface ISearchBarSupport {
    void onSearchQueryChanged();
    void onSearchBarExecuteSearch();
    void onSearchBarHideSoftKeyboard(View v);
    void onSearchBarClear();
}
