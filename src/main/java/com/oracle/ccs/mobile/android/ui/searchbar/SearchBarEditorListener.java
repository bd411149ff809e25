/*
 * Turns editor actions from the search field into a keyboard hide followed by a search on a weakly
 * held target, and tells the framework whether it handled the action.
 */
package com.oracle.ccs.mobile.android.ui.searchbar;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class SearchBarEditorListener implements TextView.OnEditorActionListener {
    private WeakReference<ISearchBarSupport> m_searchBarReference = null;

    public SearchBarEditorListener(ISearchBarSupport activity) {
        m_searchBarReference = new WeakReference<>(activity);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // execute the search for the GO or DONE action, or when the ENTER key is pressed down
        boolean defaultAction = (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
        // For example, a hardware Enter sends ACTION_DOWN, which matches, but its ACTION_UP does
        // not, and IME_ACTION_SEARCH with a null event returns false.
        boolean executeSearch =
                actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        defaultAction;

        ISearchBarSupport searchBar = m_searchBarReference.get();
        if (executeSearch && searchBar != null) {
            searchBar.onSearchBarHideSoftKeyboard(v);
            searchBar.onSearchBarExecuteSearch();
        }
        // Returns true even if the target has been collected, so a matching action is still
        // consumed.
        return executeSearch;
    }
}
