/*
 * Runs the global search screen: a list of search results under filter tabs, plus type-ahead
 * suggestions in the search field's drop-down. An ACTION_SEARCH intent or a submitted query
 * reaches onNewSearch, which clears the list and asks the search delegate for the first page; the
 * delegate reports back through onPreExecuteSearch and onPostExecuteSearch, which fill the backing
 * list. A tab change goes through onFilterChanged, which resets the sort state and runs the search
 * again for the new filter. Typing posts a delayed SearchRunnable that drives the instant-search
 * delegate, whose results arrive in onPostExecuteInstantSearch. mSearchFilter is kept in step with
 * the inherited m_iFilterId, and the filter is saved across recreation only after a search has
 * been submitted.
 */
package com.oracle.ccs.mobile.android.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.SearchView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.tabs.TabLayout;
import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.application.DocsIntentGenerator;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.UriQueryParameter;
import com.oracle.ccs.mobile.android.LiveDataListActivity;
import com.oracle.ccs.mobile.android.application.LinkHandlerActivity;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.application.preferences.AdvancedFragment;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.document.DocumentHelper;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.ccs.mobile.android.ui.searchbar.ISearchBarSupport;
import com.oracle.ccs.mobile.android.ui.searchbar.SearchBar;
import com.oracle.ccs.mobile.query.SortOrder;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.webcenter.sync.data.Feature;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;

import org.apache.commons.lang3.StringUtils;

import welvatec.common.modules.autocomplete.infos.XAutoCompleteInfo;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.group.infos.XGroupInfo;
import welvatec.common.modules.object.infos.XObjectInfo;
import welvatec.common.modules.search.infos.XSearchResultInfo;
import welvatec.common.modules.tag.infos.XTagableInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.info.XDTO;

public final class AndroidSearchActivity extends LiveDataListActivity<XDTO> implements View.OnClickListener,
    ISearchBarSupport {

    /**
     * Bundle key for mSearchExecuted, written in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    private static final String SEARCH_EXECUTED = "mSearchExecuted";

    /**
     * Bundle key for the serialized mSearchFilter, which is stored only when a search has been
     * executed.
     */
    private static final String SEARCH_FILTER = "mSearchFilter";

    /**
     * Created in initSearchView and driven by SearchRunnable; its results come back through
     * onPostExecuteInstantSearch.
     */
    protected InstantSearchDelegate mInstantSearchDelegate;

    /**
     * Set to true only when the SearchView submits a query; it decides whether the filter is saved
     * and restored.
     */
    private boolean mSearchExecuted;

    /**
     * Filter tabs; each tab's tag holds its filter action id as a decimal string, which
     * navigateToTab parses back.
     */
    private TabLayout mTabLayout;

    /**
     * Serves the typing debounce, list refresh posts and the delayed keyboard hide after restore.
     */
    protected final Handler m_handler = new Handler();

    /**
     * Backing list handed to InstantSearchAdapter; onPostExecuteInstantSearch replaces its content
     * through setResultList.
     */
    protected List<XDTO> m_instantSearchList = new ArrayList<>();

    protected MenuItem m_ascendingMenuItem;

    protected MenuItem m_descendingMenuItem;

    /**
     * Single instance, so removeCallbacks in the text listener can cancel the pending run before a
     * new one is posted.
     */
    protected SearchRunnable m_instantSearchRunnable;

    /**
     * Relevance entry of the sort submenu, captured while the menu is built and set back to null
     * in resetSearchDelegate.
     */
    protected MenuItem m_relevancyMenuItem;

    protected SubMenu m_sortMenu;

    /**
     * Set back to null on every filter change.
     */
    public XDTO m_filter;

    public boolean m_isSearchRefined;

    /**
     * Query last taken from the intent or the text field; whether it is empty decides between
     * progress and the empty-state text.
     */
    public String m_sQueryText;

    /**
     * Created in initializeViews; runs paged searches for the current filter and supplies its sort
     * options.
     */
    protected BaseSearchDelegate m_searchDelegate;

    SearchBar m_searchbar = null;

    /**
     * Starts as the delegate's default sort for the filter and is replaced by the user's choice in
     * onOptionsItemSelected.
     */
    SearchSort m_searchSort;

    SortOrder m_sortOrder;
    
    protected InstantSearchAdapter m_instantSearchAdapter;
    
    private AutoCompleteTextView m_searchEditText = null;

    /**
     * Sorts offered for the current filter, kept so that a chosen menu item can be mapped back to
     * its SearchSort.
     */
    private List<SearchSort> m_sortOptions;

    /**
     * Derived from m_iFilterId in onFilterChanged; it controls sorting, pagination and which sorts
     * are offered.
     */
    private SearchFilter mSearchFilter = SearchFilter.ALL_RESULTS;
    
    /**
     * Used both as the menu group of the sort submenu and as the show-as-action value of its
     * anchor item.
     */
    int MENU_GROUP_SORT = 2;

    /**
     * Builds the sort submenu from the delegate's sorts for the current filter and checks the
     * entry whose action id matches m_searchSort. setGroupCheckable with exclusive set to true
     * makes the entries a single-choice group. The relevance entry is remembered in
     * m_relevancyMenuItem.
     */
    @Override
    protected void addActionBarActions(final Menu menu) {
        super.addActionBarActions(menu);
        m_sortMenu = menu.addSubMenu(MENU_GROUP_SORT, ActionButton.SORT_BY.getId(), 0, ActionButton.SORT_BY.getContentResourceId());
        m_sortMenu.setIcon(ActionButton.SORT_BY.getDrawableResourceId());
        m_sortMenu.getItem().setShowAsAction(MENU_GROUP_SORT);

        if (m_searchDelegate != null) {
            m_sortOptions = m_searchDelegate.getSorts(mSearchFilter);
            if (m_sortOptions == null) {
                // No sorts for this filter: the submenu stays empty and its group is never made
                // checkable.
                return;
            }

            for (final SearchSort sort : m_sortOptions) {
                boolean isChecked = (sort.getActionButton().getId() == m_searchSort.getActionButton().getId());

                // The three leading spaces indent the label of each sort entry.
                MenuItem addAction = addAction(m_sortMenu, sort.getActionButton(), "   " + getString(sort.getActionButton().getContentResourceId()), MENU_GROUP_SORT,
                    R.id.osn_search_menu_sort_options);

                // An entry that addAction already returned checked is left checked and never
                // unchecked here.
                if (!addAction.isChecked()) {
                    addAction.setChecked(isChecked);
                }

                if (sort.getActionButton().getId() == ActionButton.SEARCH_SORT_RELEVANCE.getId()) {
                    m_relevancyMenuItem = addAction;
                }
            }
            m_sortMenu.setGroupCheckable(R.id.osn_search_menu_sort_options, true, true);
        }
    }

    /**
     * handleIntent reads m_searchEditText, so initializeViews must already have run by this point.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }
    
    /**
     * The delegate's pending tasks are cancelled before the new search starts. A false return from
     * search means nothing was started, so the empty state is shown at once instead of waiting for
     * a callback.
     */
    @Override
    protected void getListItemsAsynchronously(final int iStartingIndex, final int iNumItems) {
        super.getListItemsAsynchronously(iStartingIndex, iNumItems);
        if (m_searchDelegate != null) {
            m_searchDelegate.cancelPendingAsyncTasks();
            if (!m_searchDelegate.search(iStartingIndex, iNumItems, mSearchFilter)) {
                hideAllAndDisplayNoItemsText();
            }
        }
    }

    /**
     * After the base empty state is shown, tabs other than Documents and All results get a
     * connection error text and image whenever the OSN connection is not CONNECTED. The error is
     * also announced when accessibility is on.
     */
    @Override
    public void hideAllAndDisplayNoItemsText() {
        super.hideAllAndDisplayNoItemsText();

        // show a connection error for the server-backed tabs when not connected
        if (m_iFilterId != SearchFilter.DOCUMENTS.getGeminiAction().getId()
            && m_iFilterId != SearchFilter.ALL_RESULTS.getGeminiAction().getId() && m_osnConnectionState != ConnectionState.CONNECTED) {
            m_emptyListText.setText(Html.fromHtml(getString(R.string.error_connection_server_unreachable_detail)));
            m_boilerplateImage.setImageResource(R.drawable.boilerplate_no_connection);

            if (isAccessibilityEnabled) {
                if (doAnnounceNoItemsString()) {
                    doAccessibilityAnnouncement(getString(R.string.error_connection_server_unreachable_detail));
                }
            }
        }
    }

    /**
     * A non-empty query means a search ran and found nothing; otherwise the user is prompted to
     * search.
     */
    @Override
    protected String getNoItemsString() {
        if (m_sQueryText != null && !m_sQueryText.isEmpty()) {
            return getString(R.string.no_items_search_all);
        }
        return getString(R.string.no_items_search);
    }

    /**
     * Reads the live field text, so it can differ from m_sQueryText until onNewSearch or onSort
     * copies it over.
     */
    public String getSearchQuery() {
        return m_searchEditText.getText().toString();
    }

    /**
     * Three cases: a search intent runs its query, a view intent is handed to the link handler,
     * and any other intent only sets up the action bar and the empty state. For a search intent
     * the wildcard-stripped query is written into the field first, because onNewSearch reads the
     * query back from the field.
     */
    private void handleIntent(final Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            m_sQueryText = intent.getStringExtra(SearchManager.QUERY);
            stripWildcards();
            m_searchEditText.setText(m_sQueryText);
            onNewSearch();
        }
        else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            handlePartialSearchRedirects(intent);
        }
        else {
            initializeActionBar();
            hideAllAndDisplayNoItemsText();
        }
    }

    /**
     * Forwards the data of a view intent to the link handler and closes this activity.
     */
    private void handlePartialSearchRedirects(final Intent intent) {
        Intent partialSearchIntent = new Intent(this, LinkHandlerActivity.class);
        Uri dataFromDrillDown = intent.getData();
        partialSearchIntent.setData(dataFromDrillDown);
        // finish() follows right away, so this activity does not stay behind the link handler.
        partialSearchIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

        slideInNewActivity(partialSearchIntent);
        finish();
    }

    @Override
    public void onSaveInstanceState(final Bundle icicle) {
        super.onSaveInstanceState(icicle);
        
        /* Only save the filter if a search has already been executed. If a
        * search has never been executed, we'll be defaulting automatically to ALL RESULTS on the UI side.
        */
        icicle.putBoolean(SEARCH_EXECUTED, mSearchExecuted);
        // Only the filter is saved here; the query text is not written to the bundle by this
        // method.
        if (mSearchExecuted) {
            icicle.putSerializable(SEARCH_FILTER, mSearchFilter);
        }
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A missing key reads as false, so nothing further is restored.
        mSearchExecuted = savedInstanceState.getBoolean(SEARCH_EXECUTED);
        if (mSearchExecuted) {
            final SearchFilter savedFilterId = (SearchFilter) savedInstanceState.getSerializable(SEARCH_FILTER);
            // A filter other than ALL_RESULTS is restored by selecting its tab, whose listener
            // then calls onFilterChanged.
            if (savedFilterId != SearchFilter.ALL_RESULTS) {
                // select the tab of the saved filter
                navigateToTab(savedFilterId.getGeminiAction().getId());
            }
            else {
                // ensures whichever filter was set by the user before is restored and headers exists if the filter was ALL_RESULTS
                m_iFilterId = savedFilterId.getGeminiAction().getId();
                onFilterChanged(m_iFilterId);
            }

            // Ensure there is a delay before the keyboard is hidden after rotation.
            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    m_searchEditText.dismissDropDown();
                    hideSoftKeyboard(m_searchEditText);
                }
            }, 500);
        }
    }

    /**
     * Returns the SearchListAdapter that initializeViews stored rather than building a new one,
     * after removing the list dividers.
     */
    @Override
    protected ArrayAdapter<XDTO> initializeListAdapter() {
        // Reset the adapter to have no dividers and remove the divider images.
        m_listView.setDividerHeight(0);
        m_listView.setDivider(null);
        return m_listAdapter;
    }

    /**
     * Sets up the search field, list adapter, search delegate and filter tabs, resizes the search
     * panel, and starts on ALL_RESULTS. The tabs end up hidden; onNewSearch shows them on the
     * first search.
     */
    @Override
    protected void initializeViews() {
        super.initializeViews();
        
        initSearchView();
        m_listAdapter = new SearchListAdapter(this, m_backingList, this);
        m_searchDelegate = new NewSearchDelegate(this);
        
        /*
         * Add Search Tabs.
         */
        mTabLayout = (TabLayout) findViewById(R.id.oracle_tabs);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // FOLDERS never gets a tab, and GROUPS gets one only when group search is enabled in the
        // advanced preferences.
        for (final SearchFilter filter : SearchFilter.values()) {
            if (filter == SearchFilter.FOLDERS) {
                continue;
            }
            else if (filter == SearchFilter.GROUPS && !AdvancedFragment.isGroupsSearchEnabled()) {
                continue;
            }
            final TabLayout.Tab tab = mTabLayout.newTab().setText(getString(filter.getGeminiAction().getLabelResourceId()));
            tab.setTag(filter.getGeminiAction().getId() + "");
            mTabLayout.addTab(tab);
        }

        // The selected position is used as an index into SearchFilter.values(), and the matching
        // action id becomes m_iFilterId.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                SearchFilter filter = SearchFilter.values()[mTabLayout.getSelectedTabPosition()];
                m_iFilterId = filter.getGeminiAction().getId();
                onFilterChanged(m_iFilterId);
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
                /* Do Nothing! */
            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
                /* Do Nothing! */
            }
        });

      /*
       * Resize the width of the search layout to accommodate 75% of the total width.
       */
        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame_search);
        // Panel width is 75% of the screen width, truncated: 1080 px gives 810 px. The cast
        // requires the frame's parent to be a DrawerLayout.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int popupWidth = (int) (screenWidth * 0.75);
        final DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) frameLayout.getLayoutParams();
        layoutParams.width = popupWidth;
        frameLayout.setLayoutParams(layoutParams);

        // onFilterChanged ends in onNewSearch, which makes the tabs visible, so they are hidden
        // again on the next line.
        m_iFilterId = SearchFilter.ALL_RESULTS.getGeminiAction().getId();
        onFilterChanged(m_iFilterId);
        mTabLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the SearchBar around the layout's search view, hides its own search button, and wires
     * debounced type-ahead, submit handling, the suggestion adapter and the item-click listener.
     */
    private void initSearchView() {
        View searchViewRoot = findViewById(R.id.oracle_searchbar);
        m_searchbar = new SearchBar(this, searchViewRoot, getActionbarColor(), R.string.search_hint);
        m_searchbar.getSearchButton().setVisibility(View.GONE);

        m_instantSearchRunnable = new SearchRunnable();
        SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
            // Debounce: each change cancels the pending run and reposts it 800 ms later, so typing
            // "abc" quickly gives one instant search 800 ms after the last key.
            @Override
            public boolean onQueryTextChange(String newText) {
                m_handler.removeCallbacks(m_instantSearchRunnable);
                m_handler.postDelayed(m_instantSearchRunnable, 800);
                return true;
            }

            // Returning false lets the SearchView carry out its default submit handling as well.
            @Override
            public boolean onQueryTextSubmit(String query) {
                mSearchExecuted = true;
                onNewSearch();
                return false;
            }
        };

        SearchView searchView = m_searchbar.getSearchView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Without server support for type-ahead, no query listener is set, so neither the debounce
        // nor the submit callback runs.
        if (SyncClientManager.supportsFeature(Feature.NAME_TYPE_AHEAD_SEARCH)) {
            searchView.setOnQueryTextListener(queryListener);
        }
        m_instantSearchAdapter = new InstantSearchAdapter(this, m_instantSearchList);

        m_searchEditText = (AutoCompleteTextView) m_searchbar.getSearchTextField();
        m_searchEditText.setDropDownBackgroundResource(R.color.WHITE);
        // Two characters, the same minimum that SearchRunnable checks before searching.
        m_searchEditText.setThreshold(2);

        mInstantSearchDelegate = new InstantSearchDelegate(this);
        m_searchEditText.setAdapter(m_instantSearchAdapter);
        // Suggestion clicks reach onItemClick, which passes them to handleSuggestionClick because
        // their parent is not the result list.
        m_searchEditText.setOnItemClickListener(this);

        // Input is capped at 255 characters.
        m_searchEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(255) });
    }
    
    /**
     * Registers the running task with the base list; onPostExecuteSearch releases it.
     */
    public void onPreExecuteSearch(final AsyncTask<?, ?, ?> searchTask) {
        // Show the progress bar while the search task is busy.
        m_progressBar.setVisibility(View.VISIBLE);
        setListFilterTask(searchTask);
    }

    /**
     * Appends a finished page to the results. On SUCCESS, a page shorter than NUM_ITEMS marks the
     * end of server data. INVALID shows a dialog naming the query and then continues to the result
     * handling below. Any other type only posts a list refresh and returns.
     */
    public void onPostExecuteSearch(final List<XDTO> result, final ResultType resultType) {
        switch (resultType) {
            case SUCCESS:
                m_bEndOfDataOnServer = result.size() < NUM_ITEMS;
                break;
            case INVALID:
                final String sMessage = getString(R.string.search_query_invalid, m_sQueryText);
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.search_query_invalid_dialog_title);
                builder.setMessage(sMessage);
                builder.setPositiveButton(R.string.button_ok, null);
                builder.show();

                m_handler.post(m_updateListRunnable);
                break;
            default:
                m_handler.post(m_updateListRunnable);
                return;
        }

        final Runnable runnableToPost;
        // A null or empty result posts the no-more-items runnable instead of a refresh.
        if (result != null && result.size() > 0) {
            // The All results tab is not paginated, so each run replaces the list and sets the
            // index to the new size; for example, a second run with 8 items leaves the index at 8.
            if (m_iFilterId == R.id.osn_tab_search_all) {
                // clear previous list for every new run of search all
                m_backingList.clear();
                m_startingIndex.set(0);
            }
            m_startingIndex.addAndGet(result.size());
            m_backingList.addAll(result);
            runnableToPost = m_updateListRunnable;
        }
        else {
            runnableToPost = m_noMoreItemsRunnable;
        }
        m_handler.post(runnableToPost);
        releaseListFilterTask();

        // Rebuilds the menu so the sort submenu and the visibility of SORT_BY match the current
        // filter.
        invalidateOptionsMenu();
    }

    @Override
    protected boolean isActionVisible(final ActionButton actionButton) {
        switch (actionButton) {
        // Don't allow sorting in the "All Results", "Users" and "Groups" views.
            case SORT_BY:
                // Sorting is offered only for filters other than All results, Users and Groups.
                return (mSearchFilter == SearchFilter.ALL_RESULTS || mSearchFilter == SearchFilter.USERS || mSearchFilter == SearchFilter.GROUPS) ? false : true;
            default:
                return super.isActionVisible(actionButton);
        }
    }

    @Override
    protected boolean isPaginatedList() {
        // Only All results is loaded in a single request; the other filters page through
        // getListItemsAsynchronously.
        return mSearchFilter != SearchFilter.ALL_RESULTS;
    }

    /**
     * Handles clicks on a row's name or thumbnail views, finding the row by its position in the
     * list. A view not in the list gives INVALID_POSITION and is ignored. The row is cast to
     * XSearchResultInfo; chat names open chat, other conversation names open the detail view, and
     * document name or thumbnail opens the document.
     */
    @Override
    public void onClick(final View view) {

        final int position = m_listView.getPositionForView(view);
        if (position == AdapterView.INVALID_POSITION) {
            return;
        }

        final XSearchResultInfo searchInfo = (XSearchResultInfo) m_backingList.get(position);
        final XObjectInfo objectInfo = searchInfo.ObjectInfo;
        final ObjectType type = ObjectType.findTypeById(objectInfo.ObjectType);
        final int viewId = view.getId();
        // User clicks the conversation name for any type of conversation and
        // launch conversation detail view, except for Chat, where we launch
        // Chat on mobile.
        if (viewId == R.id.osn_conversation_name) {
            final Intent intent;
            if (objectInfo instanceof XChatInfo) {
                final XChatInfo chatInfo = (XChatInfo) objectInfo;
                intent = DocsIntentGenerator.buildChatOnClickIntent(getContext(), chatInfo);
            }
            else {
                intent = OSNIntentGenerator.buildIntentForConversationDetail(objectInfo);
            }
            slideInNewActivity(intent);
        }
        else if (viewId == R.id.osn_document_name || viewId == R.id.osn_document_thumbnail) {
            DocumentHelper.handleThumbnailClick(this, objectInfo);
        }
        else {
            s_logger.log(Level.WARNING, "Unable to click on the specified item because it has an unknown type of {0}", new Object[] { type });
        }
    }
    
    /**
     * Reset various information related to a SearchDelegate
     */
    public void resetSearchDelegate() {
        // The cached sort menu items are cleared so that the next menu build captures them again.
        m_sort = getSort();
        // sort menu
        m_relevancyMenuItem = null;
        m_ascendingMenuItem = null;
        m_descendingMenuItem = null;

        // A null default sort leaves m_sortOrder at its previous value.
        m_searchSort = m_searchDelegate.getDefaultSort(mSearchFilter);
        if (m_searchSort != null) {
            m_sortOrder = m_searchSort.getOrder();
        }
    }

    /**
     * Reads m_iFilterId after the base call, so callers set it to the new id first. The order is:
     * update the empty or progress state, cancel pending searches, reset the sort state, rebuild
     * the menu, and search again.
     */
    @Override
    public void onFilterChanged(final int filterId) {
        super.onFilterChanged(filterId);
        mSearchFilter = SearchFilter.findTypeById(m_iFilterId);

        if (m_sQueryText != null && !m_sQueryText.isEmpty()) {
            hideListAndDisplayProgress();
        }
        else {
            hideAllAndDisplayNoItemsText();
        }

        m_filter = null;

        if (m_searchDelegate != null) {
            m_searchDelegate.cancelPendingAsyncTasks();
        }

        resetSearchDelegate();
        invalidateOptionsMenu();

        onNewSearch();

    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {      
        // The same listener serves the result list and the suggestion drop-down; anything not from
        // the list is treated as a suggestion.
        if (parent.getId() != R.id.osn_listview) {
            handleSuggestionClick(position);
            return;
        }

        final XDTO xdto = m_backingList.get(position);
        
        // Header and footer rows act as links to their filter's tab.
        if (xdto instanceof HeaderInfo) {
            HeaderInfo h = (HeaderInfo) xdto;
            navigateToTab(h.getFilterId());
            return;
        }
        if (xdto instanceof FooterInfo) {
            FooterInfo f = (FooterInfo) xdto;
            navigateToTab(f.getFilterId());
            return;
        }
        
        final XSearchResultInfo searchInfo = (XSearchResultInfo) xdto;
        final XObjectInfo objectInfo = searchInfo.ObjectInfo;
        final ObjectType type = ObjectType.findTypeById(objectInfo.ObjectType);
        Intent intent = null;

        // Each type opens its own screen. Files and versions are handled by DocumentHelper
        // directly. GROUP and the content types open a screen only when the object has the
        // expected class; otherwise intent stays null and nothing opens.
        switch (type) {
            case VERSION:
            case FILE:
                DocumentHelper.handleThumbnailClick(this, objectInfo);
                return;
            case CONVERSATION: {
                final XConversationInfo convInfo = (XConversationInfo) objectInfo;
                // The conversation is cached before its detail screen is opened.
                s_conversationCache.put(convInfo);
                intent = OSNIntentGenerator.buildIntentForConversationDetail(objectInfo);
            }
                break;
            case CHAT: {
                final XChatInfo chatInfo = (XChatInfo) objectInfo;
                intent = DocsIntentGenerator.buildChatOnClickIntent(getContext(), chatInfo);
            }
                break;
            case USER: {
                final XUserInfo user = (XUserInfo) objectInfo;
                final long userId = user.ID.toLong();
                user.WallID.toLong();
                intent = OSNIntentGenerator.buildIntentForPersonDetail(userId, user.DisplayName);
            }
                break;
            case GROUP:
                if (objectInfo instanceof XGroupInfo) {
                    intent = OSNIntentGenerator.buildIntentForGroupDetail((XGroupInfo) objectInfo);
                }
                break;
            case CONTENT_FOLDER: {
                if (objectInfo instanceof XDocumentSearchResultInfo) {
                    final XDocumentSearchResultInfo fs = (XDocumentSearchResultInfo) objectInfo;
                    final Item folder = fs.Item;
                    intent = ContentApplication.appCtx().getIntentGenerator().buildFolderChildrenIntent(this, folder.getResourceId(), null);
                }
            }
                break;
            case CONTENT_FILE: {
                if (objectInfo instanceof XDocumentSearchResultInfo) {
                    final XDocumentSearchResultInfo fs = (XDocumentSearchResultInfo) objectInfo;
                    final Item content = fs.Item;
                    // A blank or whitespace-only name opens the item detail view; any other name
                    // opens the latest-revision preview, which requires the item to be a File.
                    if (StringUtils.stripToNull(content.getName()) == null) {
                        // If the name of the content is empty then open Item Detail view
                        intent = ContentApplication.appCtx().getIntentGenerator().buildItemDetailIntentDOCS(this, content, null, false, null, -1);
                    }
                    else {
                        // If the name is NOT empty then open file view
                        intent = DocsIntentGenerator.buildSingleDOCSFilePreviewLatestRevisionIntent(this, (File) content, null, false, null, -1);
                    }
                }
            }
                break;
            default:
                s_logger.log(Level.WARNING, "Unable to click on the specified item because it has an unknown type of {0}", type);
                break;
        }

        if (intent != null) {
            slideInNewActivity(intent);
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        // Stored so that a later getIntent returns this intent and not the one that started the
        // activity.
        setIntent(intent);
        handleIntent(intent);
    }
    
    /**
     * Selects the first tab whose tag parses to the given id, which fires the tab listener. An
     * unknown id changes nothing, and selecting the tab that is already selected only reaches
     * onTabReselected, which does nothing.
     */
    public void navigateToTab(int id) {
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab t = mTabLayout.getTabAt(i);
            int searchFilterTabId = Integer.parseInt((String) t.getTag());
            if (searchFilterTabId == id) {
                t.select();
                break;
            }
        }
    }

    /**
     * Resets paging and clears the list before reading the query, so old results disappear even
     * when the new query is blank. A blank query only hides the progress bar. Otherwise the first
     * page is requested from index 0.
     */
    private void onNewSearch() {
        m_searchEditText.dismissDropDown();

        if (mTabLayout.getVisibility() == View.GONE) {
            mTabLayout.setVisibility(View.VISIBLE);
        }

        m_startingIndex.set(0);
        m_backingList.clear();
        m_listAdapter.notifyDataSetChanged();

        m_sQueryText = getSearchQuery();
        if (StringUtil.isBlank(m_sQueryText)) {
            m_progressBar.setVisibility(View.GONE);
            return;
        }

        hideSoftKeyboard(m_searchEditText);
        hideListAndDisplayProgress();
        getListItemsAsynchronously(0, NUM_ITEMS);
    }
    
    /**
     * Any item with a group id is consumed here. For a sort entry, the matching SearchSort becomes
     * current (the last match in m_sortOptions wins), the messages tab gets a fresh
     * SearchListAdapter, and the delegate sorts again. The SORT_BY anchor itself is consumed
     * without action.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item, final ActionButton actionButton) {

        if (item.getGroupId() > 0) {

            if (item.getGroupId() == R.id.osn_search_menu_sort_options) {
                item.setChecked(true);

                for (SearchSort s : m_sortOptions) {
                    if (s.getActionButton().getId() == actionButton.getId()) {
                        m_searchSort = s;
                    }
                }

                if (m_iFilterId == R.id.osn_tab_search_messages) {
                    m_listAdapter = new SearchListAdapter(this, m_backingList, this);
                    m_listView.setAdapter(m_listAdapter);
                }
                m_searchDelegate.onSort();

            }

            return true;
        }

        switch (actionButton) {
            case SORT_BY:
                return true;
            default:
                return super.onOptionsItemSelected(item, actionButton);
        }
    }
    
    /**
     * Re-sorting through the base class happens only while the field holds a non-blank query.
     */
    @Override
    protected void onSort() {
        m_sQueryText = getSearchQuery();
        if (StringUtil.isBlank(m_sQueryText)) {
            return;
        }
        super.onSort();
    }
    
    @Override
    public void onStarChanged(final XTagableInfo tagableInfo, final ObjectType objectType, final boolean bIsTagged) {
        super.onStarChanged(tagableInfo, objectType, bIsTagged);
        // Refreshes the list so the changed star shows at once.
        m_handler.post(m_updateListRunnable);
    }
    
    @Override
    public void onSearchQueryChanged() {
    }

    /**
     * Removes at most one trailing and then one leading '*' or '?'. For example, "*abc?" becomes
     * "abc", "abc**" becomes "abc*", and "**" becomes "*" and then "".
     */
    private void stripWildcards() {
        if (m_sQueryText.endsWith("*") || m_sQueryText.endsWith("?")) {
            if (m_sQueryText.length() > 1) {
                m_sQueryText = m_sQueryText.substring(0, m_sQueryText.length() - 1);
            }
            else
                m_sQueryText = "";
        }
        if (m_sQueryText.startsWith("*") || m_sQueryText.startsWith("?")) {
            if (m_sQueryText.length() > 1) {
                m_sQueryText = m_sQueryText.substring(1);
            }
            else
                m_sQueryText = "";
        }
    }

    /**
     * Handles a tapped suggestion and always returns false. A header opens its tab; a footer for
     * the current tab runs the search again, and any other footer opens that tab. A document
     * result opens a file preview or the folder's children. An autocomplete entry is turned into a
     * link URI for LinkHandlerActivity.
     */
    public boolean handleSuggestionClick(int position) {
        XDTO xdto = m_instantSearchAdapter.getItem(position);
        if (xdto instanceof HeaderInfo) {
            HeaderInfo h = (HeaderInfo) xdto;
            navigateToTab(h.getFilterId());
            return false;
        }
        
        if (xdto instanceof FooterInfo) {
            // if the user selects on the selected tab in the footer, just force the search method to run.
            FooterInfo f = (FooterInfo) xdto;
            if (f.getFilterId() == m_iFilterId) {
                onFilterChanged(m_iFilterId);
            } else {
                navigateToTab(f.getFilterId());
            }            
            return false;
        }
        
        if (xdto instanceof XSearchResultInfo) { //Handle search for Documents/Folders
            XSearchResultInfo sr = (XSearchResultInfo) xdto;
            
            Item itm = null;
            if (sr.ObjectInfo instanceof XDocumentSearchResultInfo) {
                XDocumentSearchResultInfo di = (XDocumentSearchResultInfo) sr.ObjectInfo;
                itm = di.Item;
            }
            
            if (itm != null) {
                Intent intent = null;
                if (itm.isFile()) {
                    intent = DocsIntentGenerator.buildSingleDOCSFilePreviewLatestRevisionIntent(this, (File) itm, null, false /*showVersions*/, null, -1);
                } else {
                    intent = ContentApplication.appCtx().getIntentGenerator().buildFolderChildrenIntent(this, itm.getResourceId(), null);
                }
                slideInNewActivity(intent);
            }
        } else if (xdto instanceof XAutoCompleteInfo) { // Handle Conversations/Groups/Users/Tags
            XAutoCompleteInfo info = (XAutoCompleteInfo) xdto;

            // The URI carries one query parameter chosen by object type. Conversations also carry
            // their type id. An unhandled type is logged, but the intent is still sent with the
            // bare URI.
            Uri.Builder builder = Uri.parse("wag://autocomplete.oracle.com").buildUpon();
            ObjectType type = ObjectType.findTypeById(info.ObjectType);
            long Id = info.ID.toLong();
            switch (type) {
                case CONVERSATION:
                    builder.appendQueryParameter(UriQueryParameter.WAG_CONVERSATION.getId(), String.valueOf(Id));
                    builder.appendQueryParameter(UriQueryParameter.CONVERSATION_TYPE.getId(), type.getId());
                    break;
                case USER:
                    builder.appendQueryParameter(UriQueryParameter.WAG_USER.getId(), String.valueOf(Id));
                    break;
                case GROUP:
                    builder.appendQueryParameter(UriQueryParameter.WAG_GROUP.getId(), String.valueOf(Id));
                    break;
                case CONVERSATION_ARTIFACTS:
                case TAG:
                    builder.appendQueryParameter(UriQueryParameter.WAG_ARTIFACT.getId(), String.valueOf(Id));
                    break;
                default:
                    s_logger.log(Level.SEVERE, "Auto-completed search result with type ''{0}'' could not be handled.", type.toString());
                    break;
            }

            Intent intent = new Intent(this, LinkHandlerActivity.class);
            intent.setData(builder.build());

            slideInNewActivity(intent);
        }
        
        return false;
    }    

    @Override
    public void onSearchBarHideSoftKeyboard(View v) {
    }

    @Override
    public void onSearchBarExecuteSearch() {
        onNewSearch();
    }

    /**
     * Clears the query and the suggestions but leaves the result list as it is.
     */
    @Override
    public void onSearchBarClear() {
        m_sQueryText = "";
        m_instantSearchAdapter.clear();
        showSoftKeyboard(m_searchEditText);
    }

    /**
     * A null or empty result leaves the previous suggestions in place. New results are filtered
     * against the field text as it stands when they arrive.
     */
    public void onPostExecuteInstantSearch(List<XDTO> result, ResultType resultType) {
        if (result != null && result.size() > 0) {            
            m_instantSearchAdapter.setResultList(result);
            m_instantSearchAdapter.getFilter().filter(getSearchQuery());
        }
    }
    
    @Override
    protected boolean doAnnounceNoItemsString() {
        return true;
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return R.string.titlebar_global_search;
    }

    @Override
    protected int getBoilerplateImage() {
        return R.drawable.boilerplate_search;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.android_search;
    }

    /**
     * Returns 0 because getNoItemsString supplies the empty-list text directly.
     */
    @Override
    protected int getNoItemsStringId() {
        return 0;
    }

    @Override
    public int getToolbarResourceId() {
        return R.layout.toolbar_search;
    }

    @Override
    public boolean isFilterable() {
        return false;
    }

    @Override
    protected boolean isLoginRequiredForActivity() {
        return false;
    }

    @Override
    protected boolean isNavigationMenuSupported() {
        return true;
    }

    /**
     * Pending instant searches are cancelled before the length check, so shortening the text to
     * one character, as in "a", still cancels the search in flight without starting a new one.
     */
    private final class SearchRunnable implements Runnable {
        @Override
        public void run() {
            String q = getSearchQuery();
            mInstantSearchDelegate.cancelPendingAsyncTasks();
            // instant search only starts from two characters on
            if (StringUtil.isBlank(q) || q.length() < 2) {
                return;
            }           
            mInstantSearchDelegate.search(q);
        }
    }
    
}
