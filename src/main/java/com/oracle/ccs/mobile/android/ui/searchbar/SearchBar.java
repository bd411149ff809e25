/*
 * Turns a SearchView inside a given layout into a search bar. The constructor finds the
 * framework's text field and close button by resource name, recolours them, and attaches four
 * listeners. Those listeners call back into SearchBar itself, which filters the events and
 * forwards them to the owning screen through a weak reference, so a collected screen simply stops
 * receiving calls. A blank query never executes, and a change that leaves the query blank is
 * reported as a clear. The listeners also hold the SearchBar only weakly, so its owner must keep a
 * strong reference for the bar to keep responding.
 */
package com.oracle.ccs.mobile.android.ui.searchbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class SearchBar implements ISearchBarSupport {
    private WeakReference<ISearchBarSupport> m_activityReference = null;
    private Context m_context;
    private SearchView m_searchView;
    private EditText m_searchEditText;
    private ImageButton m_searchButton;
    private ImageView m_searchClear;
    /**
     * A color resource id, not a color value; 0 or less leaves the layout's background as it is.
     */
    private int m_searchBarColor;
    private boolean m_bDarkTheme;

    public SearchBar(ISearchBarSupport activity, View searchBar, int searchbarColor, int hintId) {
        this(activity, searchBar, searchbarColor, hintId, true, true);
    }

    /**
     * setFocus requests focus once the view is expanded; bDarkTheme selects the dark search plate
     * and ic_ico_multiply instead of the grey cancel icon for the close button.
     */
    public SearchBar(ISearchBarSupport activity, View searchBar, int searchbarColor, int hintId, boolean setFocus, boolean bDarkTheme) {
        m_activityReference = new WeakReference<>(activity);
        m_searchBarColor = searchbarColor;
        m_bDarkTheme = bDarkTheme;
        // initSearch must run before setHint, because it sets m_context and m_searchView, which
        // setHint reads.
        initSearch(searchBar, setFocus);
        setHint(hintId);
    }

    private void initSearch(View searchBar, boolean setFocus) {
        m_searchView = searchBar.findViewById(R.id.oracle_searchview);
        // The context is taken from the found view, and all later resource lookups use it.
        m_context = m_searchView.getContext();

        if (m_searchBarColor > 0)
            searchBar.setBackgroundColor(searchBar.getContext().getResources().getColor(m_searchBarColor));

        // This must come before the listener wiring below, since this call is what assigns
        // m_searchEditText.
        setSearchTextColor(m_searchView);
        setSearchButtonIcons(m_searchView);

        /* Prevent SearchView from becoming iconified when pressing magnifying glass */
        m_searchView.onActionViewExpanded();

        if (setFocus)
            m_searchView.requestFocus();

        /* The default search button is accessed via the SearchView, the custom Search Button is found elsewhere in the layout hierachy */
        View searchButtonView = searchBar.findViewById(R.id.oracle_search_button);
        if (searchButtonView != null)
            m_searchButton = (ImageButton) searchButtonView;

        // Framework view ids are resolved by name at run time through getIdentifier.
        int searchCloseId = m_searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        m_searchClear = m_searchView.findViewById(searchCloseId);
        Drawable d = m_searchClear.getDrawable();
        d.setTint(m_searchView.getContext().getResources().getColor(R.color.actionbar_icon_color));
        m_searchClear.setImageDrawable(d);

        // Each listener is given this SearchBar, not the activity, so the filtering in the
        // callbacks below applies to every event.
        m_searchEditText.setOnEditorActionListener(new SearchBarEditorListener(this));
        m_searchEditText.addTextChangedListener(new SearchBarTextChangedListener(this));
        if (m_searchButton != null)
            m_searchButton.setOnClickListener(new SearchBarClickListener(this));
        m_searchClear.setOnClickListener(new SearchBarClearListener(this));
    }

    private void setHint(int hintId) {
        Resources resource = m_context.getResources();
        int searchSrcTextId = m_context.getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchEditText = m_searchView.findViewById(searchSrcTextId);
        searchEditText.setHintTextColor(resource.getColor(R.color.url_hint_color));
        searchEditText.setTextColor(resource.getColor(R.color.actionbar_text_color));
        searchEditText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

        SpannableStringBuilder buffer = new SpannableStringBuilder("");
        buffer.append(m_context.getString(hintId));

        searchEditText.setHint(buffer);
    }

    /**
     * Sets the icons of search bar's button
     *
     * @param searchView SearchView which includes <code>EditText</code> and <code>Buttons</code> in Action Bar
     */
    private void setSearchButtonIcons(SearchView searchView) {
        // Reaches private SearchView fields by name through reflection; if a field is not found,
        // the icons after it keep their defaults and construction carries on.
        try {
            int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
            // The plate background is changed only for the dark theme; otherwise the framework
            // default stays.
            if (m_bDarkTheme)
                searchView.findViewById(searchPlateId).setBackgroundResource(R.drawable.textfield_search_default_holo_dark);

            Resources resources = m_context.getResources();
            Field f = SearchView.class.getDeclaredField("mCloseButton");
            f.setAccessible(true);
            ImageView searchCloseButton = (ImageView) f.get(searchView);
            if (m_bDarkTheme)
                searchCloseButton.setImageResource(R.drawable.ic_ico_multiply);
            else
                searchCloseButton.setImageResource(R.drawable.ic_ico_cancel_s_grey);

            f = SearchView.class.getDeclaredField("mVoiceButton");
            f.setAccessible(true);
            ImageView mVoiceButton = (ImageView) f.get(searchView);
            mVoiceButton.setImageResource(R.drawable.ic_ico_mic_on_grey);

            f = SearchView.class.getDeclaredField("mSearchButton");
            f.setAccessible(true);
            ImageView mSearchButton = (ImageView) f.get(searchView);
            mSearchButton.setImageResource(R.drawable.ic_ico_search_grey);

        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Sets the color of search bar's text color
     *
     * @param searchView SearchView which includes <code>EditText</code> and <code>Buttons</code> in Action Bar
     */
    private void setSearchTextColor(SearchView searchView) {
        int searchSrcTextId = m_context.getResources().getIdentifier("android:id/search_src_text", null, null);
        // The result is stored in m_searchEditText, which the listeners, getSearchQuery and the
        // callbacks below all use.
        m_searchEditText = (AutoCompleteTextView) searchView.findViewById(searchSrcTextId);
        m_searchEditText.setTextColor(m_context.getResources().getColor(R.color.actionbar_text_color));
    }

    public String getSearchQuery() {
        return m_searchEditText.getText().toString();
    }

    public void clearFocus() {
        m_searchView.clearFocus();
    }

    public EditText getSearchTextField() {
        return m_searchEditText;
    }

    public ImageButton getSearchButton() {
        return m_searchButton;
    }

    public View getSearchClear() {
        return m_searchClear;
    }

    public SearchView getSearchView() {
        return m_searchView;
    }

    @Override
    public void onSearchBarExecuteSearch() {
        // For example, a query of three spaces is blank, so nothing is forwarded and the activity
        // never sees the search.
        if (StringUtil.isBlank(m_searchEditText.getText().toString())) {
            return;
        }

        ISearchBarSupport activity = m_activityReference.get();
        if (activity != null)
            activity.onSearchBarExecuteSearch();
    }

    @Override
    public void onSearchBarHideSoftKeyboard(View v) {
        ISearchBarSupport activity = m_activityReference.get();
        if (activity != null)
            activity.onSearchBarHideSoftKeyboard(v);
    }

    @Override
    public void onSearchBarClear() {
        // Emptying the field also fires the text watcher, which reports the blank query as a clear
        // on its own path before the call below.
        if (StringUtil.isNotBlank(getSearchQuery()))
            m_searchEditText.setText("");
        ISearchBarSupport activity = m_activityReference.get();
        if (activity != null)
            activity.onSearchBarClear();
    }

    @Override
    public void onSearchQueryChanged() {
        ISearchBarSupport activity = m_activityReference.get();
        if (activity == null)
            return;

        // If search query is blank call onSearchBarClear speeding up the search in the list
        // such that we don't have to make an extra call on the clear button
        if (StringUtil.isBlank(getSearchQuery())) {
            // For example, deleting the last character leaves an empty query, so the activity gets
            // onSearchBarClear rather than onSearchQueryChanged.
            activity.onSearchBarClear();
        } else
            activity.onSearchQueryChanged();
    }
}
