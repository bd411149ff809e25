/*
 * Shows digital-asset search results for one chosen repository, with a search bar, a right-hand
 * filter drawer and an action-bar repository dropdown. onCreate requests the repository list, and
 * the bus handler picks a current repository from the reply. Choosing a repository starts three
 * requests, for collections, configuration and languages; their replies set three flags that
 * together gate the filter action. runSearch copies the search text and filter options into the
 * list manager and clears it, and a data-set observer keeps the dropdown subtitle in step. Uploads
 * and added files register indexing monitors, whose status events re-run the search once assets
 * are indexed.
 */
package com.oracle.ccs.documents.android.ar.devonly.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.oracle.ccs.documents.android.AbstractAssetActionEvent;
import com.oracle.ccs.documents.android.CustomGridLayoutManager;
import com.oracle.ccs.documents.android.GetFilesIndexingStatusTask;
import com.oracle.ccs.documents.android.IndexStatusObtainedEvent;
import com.oracle.ccs.documents.android.IndexingStatusMonitor;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.dashboard.ItemOffsetDecoration;
import com.oracle.ccs.documents.android.folder.AbstractDOCSAdditiveItemListFragment;
import com.oracle.ccs.documents.android.folder.AbstractItemPickerDialog;
import com.oracle.ccs.documents.android.folder.FilePickerDialog;
import com.oracle.ccs.documents.android.item.AbstractItemListManager;
import com.oracle.ccs.documents.android.item.ItemActions;
import com.oracle.ccs.documents.android.item.ItemListAdapter;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewAdapter.ListViewMode;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewAdapter.ThumbnailsForWhichFiles;
import com.oracle.ccs.documents.android.util.Utils;
import com.oracle.ccs.mobile.android.application.GeneralIntentGenerator;
import com.oracle.ccs.mobile.android.application.preferences.InternalPreference;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.conversation.async.UploadMultipleFilesTask;
import com.oracle.ccs.mobile.android.device.DeviceUtil;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.ccs.mobile.android.ui.listview.ListViewFilter;
import com.oracle.ccs.mobile.android.ui.searchbar.ISearchBarSupport;
import com.oracle.ccs.mobile.android.ui.searchbar.SearchBar;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.ARCollection;
import oracle.webcenter.sync.data.ARLanguage;
import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.Channel;
import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.Repository;
import oracle.webcenter.sync.data.RepositoryList;
import oracle.webcenter.sync.data.ResourceId;

public final class ARSearchAllAssetsFragment extends AbstractDOCSAdditiveItemListFragment implements
        ISearchBarSupport, IAsyncTaskCallback {

    /**
     * Callbacks the hosting activity must provide; onAttach casts the attached context to this
     * type and throws ClassCastException when it does not implement it.
     */
    public interface OnAssetFragmentListener {
        /**
         * Called each time a non-empty repository list arrives, after a current repository has
         * been set if there was none.
         */
        void onRepositoriesFetched();

        /**
         * Checked when the "more repositories" dropdown entry is chosen: true opens the repository
         * picker dialog, false reselects the current repository with no dialog.
         */
        boolean isUserInteracting();
    }

    /**
     * Combined with the account id in getParentResourceId to form the resource id that keys this
     * search result list.
     */
    public static final String ASSET_SEARCH_LIST_ID = "@assetSearchListId";

    private static final Logger LOGGER = LogUtil.getLogger(ARSearchAllAssetsFragment.class);

    /**
     * Created in onCreateItemListAdapter; setGridColumnsAndSpacing passes it the computed tile
     * width and skips that step while it is still null.
     */
    private ARSearchAllAssetsListAdapter assetsListAdapter;
    private SearchBar               m_searchBar                 = null;
    private EditText                m_searchEditText            = null;
    private View                    m_searchBarLayout           = null;
    /**
     * Disabled in onViewCreated and enabled by onRepositoriesRetrieved only when the list holds at
     * least one repository, so a search cannot start without a repository.
     */
    private View                    m_searchButton              = null;

    private OnAssetFragmentListener mAssetFragmentListener;
    /**
     * Drawer whose end edge holds the filter fragment; onViewCreated locks it closed, so it opens
     * only through the FILTER action.
     */
    private DrawerLayout            mDrawerLayout;
    /**
     * Assigned only when the FILTER action finds the filter fragment by its tag.
     */
    private ARSearchAllAssetsFilterFragment mFilterFragment;
    static final String FILTER_FRAGMENT_TAG = "filter_fragment";
    static final String BUNDLE_FILTER_OPTIONS = "filter_options";
    /**
     * Created in onCreate and changed in place afterwards; a null currentRepository stops
     * runSearch and hides the filter and file creation actions.
     */
    protected AssetsFilterOptions mFilterOptions;            
    /**
     * Latest list from a RepositoriesRetrievedEvent, null until the first one; getFilters and
     * onRepositorySelected read it directly, so they rely on that event having arrived.
     */
    private RepositoryList repositoryList = null;
    /**
     * Ids of monitors made by getIndexingStatusMonitor; onIndexStatusObtained acts only on events
     * whose id is here and removes the id, so each monitor's result is handled once.
     */
    private Set<UUID> monitorIds = new HashSet<>();
    /**
     * Each of the three flags is set by its own bus event for the current repository and cleared
     * by setSelectedRepository and resetRepositoryData; all three must be true to show the FILTER
     * action.
     */
    private boolean gotReposCollections = false;
    private boolean gotReposConfig = false;
    private boolean gotReposLanguages = false;
    /**
     * Collections, configuration and languages of the current repository, passed to the filter
     * fragment, the upload intents and the asset dialogs.
     */
    private List<ARCollection> selectedReposCollections = new ArrayList<>();
    private Repository selectedReposConfig;
    private List<ARLanguage> selectedReposLanguages;
    private ResourceId parentResourceId;
    /**
     * True from a REFRESH action until the next runSearch; onRepositoriesRetrieved and
     * handleFilterChanged use it to tell a refresh apart from a user's repository change.
     */
    private boolean refreshingContent = false;
    /**
     * Given to startActivityForResult in handleActionUploadNewAssetVersion and matched in
     * onActivityResult.
     */
    protected static final int UPLOAD_NEW_ASSET_VERSION_REQUEST_CODE = 5;
    /**
     * Asset whose new version is being uploaded, kept while the external content chooser runs so
     * onActivityResult can build the upload for it.
     */
    private Asset uploadingVersionOfAsset;
    /**
     * Count of repositories listed directly in the dropdown, and also the position of the "more
     * repositories" entry that follows them; a repository at this index or beyond is reached
     * through the picker.
     */
    public static final int MORE_REPOSITORIES_INDEX = 5;
    /**
     * Both values are computed in initGridLayoutManager; they stay 0 when the device width cannot
     * be read.
     */
    private int tileWidth = 0;
    private int gridMargin = 0;

	/*
	 * ***************************************************
	 * Fragment life cycle
	 * ***************************************************
	 */

    /**
     * @see com.oracle.ccs.documents.android.folder.AbstractDOCSItemListFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handle filter first
        final FragmentManager fm = getChildFragmentManager();
        // The filter fragment is added only when none with this tag exists, so a fragment the
        // child manager already holds is reused rather than stacked.
        if (fm.findFragmentByTag(FILTER_FRAGMENT_TAG) == null) {
            ARSearchAllAssetsFilterFragment filterFragment = ARSearchAllAssetsFilterFragment.newInstance();
            fm.beginTransaction().replace(R.id.filter_frame, filterFragment, FILTER_FRAGMENT_TAG).commit();
        }
        
        // The handler registered just below must exist before repositories are requested, because
        // the reply arrives as a RepositoriesRetrievedEvent; setRetainInstance keeps this state
        // across rotation, where onCreate is not run again.
        mFilterOptions = new AssetsFilterOptions();

        // Set the list view
        mFilterOptions.listView = (getResolvedListViewMode() == ListViewMode.LIST);
        
        // listen for bus events
        scopedBus.register(new GeneralEventHandler());
        
        // Get repositories
        GetRepositoriesTask.getRepositories(SyncClientManager.getClient().getServerAccountId());
        
        // We need to keep data when needed and not recreate all (if not needed) after device rotation
        setRetainInstance(true);
    }

    /**
     * Stores the host as the listener; it must implement OnAssetFragmentListener or attaching
     * fails with ClassCastException.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            mAssetFragmentListener = (OnAssetFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCollectionsFetchedListener");
        }
    }

	/*
	 * ***************************************************
	 * Action Bar Action Handling
	 * ***************************************************
	 */

    /**
     * Add the Filter, Sort By and Refresh action buttons to the Action Bar menu.
     * @see com.oracle.ccs.documents.android.folder.AbstractDOCSItemListFragment#addActionBarActions(android.view.Menu)
     */
    @Override
    protected void addActionBarActions(Menu menu) {
        // Buttons are added in this order: filter, sort, refresh.
        addAction(menu, ActionButton.FILTER);
        addAction(menu, ActionButton.SORT_BY);
        addAction(menu, ActionButton.REFRESH);
    }

    /**
     * Filter action is visible when all of repository configuration, collections
     * AND languages have been retrieved for first selected repository.
     * @see com.oracle.ccs.documents.android.folder.AbstractDOCSItemListFragment#isActionVisible(com.oracle.ccs.mobile.android.ui.actionbar.ActionButton)
     */
    @Override
    protected boolean isActionVisible(ActionButton action) {
        // FILTER stays hidden until a current repository exists and its collections, configuration
        // and languages have all arrived, because the filter drawer is built from them.
        if (action == ActionButton.FILTER) {
            return gotReposCollections && gotReposConfig && gotReposLanguages &&
                    mFilterOptions.currentRepository != null;
        } else {
            return super.isActionVisible(action);
        }
    }

    @Override
    protected boolean setUpActionsVisibility(Menu menu, List<Item> items) {
        super.setUpActionsVisibility(menu, items);
        // The same three-flag condition is passed on so AR actions that need repository data wait
        // for it too.
        boolean allReposDataReceived = gotReposCollections && gotReposConfig && gotReposLanguages;
        ItemActions.setARActionsVisibility(SyncClientManager.getClient(), menu, items, 
                    requestContext, serverAvailable, mFilterOptions.currentRepository, allReposDataReceived);
        
        // Returns true whatever the base call returned.
        return true;
    }


    @Override
	public boolean onOptionsItemSelected(MenuItem item, ActionButton action) {
        switch (action) {
            case FILTER:
                // With no current repository the FILTER action does nothing but is still reported
                // as handled.
                if (mFilterOptions.currentRepository != null) {
                    final Fragment fragment = getChildFragmentManager().findFragmentByTag(FILTER_FRAGMENT_TAG);
                    if (fragment != null) {
                        mFilterFragment = (ARSearchAllAssetsFilterFragment) fragment;
                        // The fragment gets the current options and repository data each time, so
                        // it reflects the latest repository before the drawer opens.
                        mFilterFragment.setFilterOptions(mFilterOptions, selectedReposConfig, 
                                selectedReposCollections, selectedReposLanguages);
                    }
                    // The action toggles the drawer: it closes it when open, else hides the
                    // keyboard and opens it.
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
                        mDrawerLayout.closeDrawer(GravityCompat.END);
                    } else {
                        getBaseActivity().hideSoftKeyboard(m_searchEditText);
                        mDrawerLayout.openDrawer(GravityCompat.END);
                    }
                }
                return true;
                
            case REFRESH:
                // The flag is set before repositories are fetched again so onRepositoriesRetrieved
                // re-runs the search or reselects the repository; the base class still handles
                // REFRESH too.
                refreshingContent = true;
                GetRepositoriesTask.getRepositories(SyncClientManager.getClient().getServerAccountId());           
                return super.onOptionsItemSelected(item, action);
                
            default:
                break;
        }
        return super.onOptionsItemSelected(item, action);
    }

	/* ---------------------------------------------------
	 *
	 * Enable/Disable action items based on current selection
	 *
	 * ---------------------------------------------------
	 */


    /**
     * @see com.oracle.ccs.documents.android.folder.AbstractDOCSItemListFragment#getRowContextMenuIds()
     */
    @Override
    protected int[] getRowContextMenuIds() {
        // Row context menu is built from two menu resources, the general asset menu and the AR
        // actions menu.
        return new int[] { R.menu.ar_assets_search_row_context_menu, R.menu.ar_assets_search_row_context_menu_ar_actions };
    }

    /**
     * @see com.oracle.ccs.documents.android.folder.AbstractDOCSItemListFragment#actionHandled(int, java.util.List)
     */
    @Override
    protected boolean actionHandled(int action, List<Item> items) {
        // Delete, new version, collections and channels are handled here; other actions go to the
        // base class and then to the AR action handler.
        if (action == R.id.athena_id_action_delete) {
            ItemActions.handleDeleteAssets(getActivity(), (ArrayList<Item>) items, requestContext);
            return true;
        } else if (action == R.id.ar_actionbar_asset_upload_new_version) {
            // A new version is uploaded only for exactly one selected asset; for none or several
            // the action is reported unhandled.
            if (items != null && items.size() == 1) {
                uploadingVersionOfAsset = (Asset) items.get(0);
                handleActionUploadNewAssetVersion();
                return true;
            } else {
                return false;
            }
        } else if (action == R.id.ar_actionbar_asset_collections) {
            // Both dialog actions use only the first selected item, so items must be non-empty and
            // its first entry an Asset.
            displayAssetCollectionsDialog((Asset) items.get(0));
            return true;
        } else if (action == R.id.ar_actionbar_asset_targeted_channels) {
            displayAssetTargetedChannelsDialog((Asset) items.get(0));
            return true;
        } else {
            // Base handling wins; only when it returns false does ItemActions.handleARActions
            // decide the result.
            boolean baseActionHandled = super.actionHandled(action, items);
            return baseActionHandled ? baseActionHandled : ItemActions.handleARActions(getActivity(), action, items, true);
        }
    }

	/* ---------------------------------------------------
	 *
	 * Handle screen layout and list layout
	 *
	 * ---------------------------------------------------
	 */

    /**
	 * Bind various elements to this controller's passed in View
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        m_searchBarLayout = view.findViewById(R.id.oracle_searchbar);
        // This fragment is the search bar's callback, so executing and clearing a search both end
        // in runSearch.
        m_searchBar = new SearchBar(this, m_searchBarLayout, getBaseActivity().getActionbarColor(),
                R.string.digital_assets_search_hint, false, true);
        m_searchEditText = m_searchBar.getSearchTextField();
        m_searchButton = m_searchBar.getSearchButton();
        m_searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runSearch();
            }
        });
        // Focus goes from the search button down to the add action, and from the FAB down to the
        // list.
        m_searchButton.setNextFocusDownId(R.id.athena_id_action_add);
        // disable this until there is a repository to search
        m_searchButton.setEnabled(false);
        View fabView = fabHandler.getFAB();
        if (fabView != null) {
            fabView.setNextFocusDownId(android.R.id.list);
        }
        getBaseActivity().hideSoftKeyboard(m_searchEditText);
        
        // Locking the drawer closed stops swipe gestures from opening it.
        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // set mDrawerLayout width
        final FrameLayout rightFrame = (FrameLayout) view.findViewById(R.id.filter_frame);
        // Drawer width is a share of screen width: half when the side menu stays open, three
        // quarters otherwise, so 1080 pixels give 540 or 810.
        double widthRatio = getBaseActivity().isMenuAlwaysOpen() ? 0.5 : 0.75;
        int width = (int) (getResources().getDisplayMetrics().widthPixels * widthRatio);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) rightFrame.getLayoutParams();
        params.width = width;
        rightFrame.setLayoutParams(params);
    }
    
    /**
     * Call to close the drawer if it is opened.
     * 
     * @return true if it was closed, false otherwise
     */
    public boolean closeDrawer() {
        // Close filters menu
        if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            // Returns whether a drawer was actually closed, letting a caller decide whether to
            // consume the event.
            mDrawerLayout.closeDrawer(GravityCompat.END);
            return true;
        } else {
            return false;
        }
    }


    /**
     * The cast holds because onCreateListDataManager creates an ARSearchAllAssetsListManager.
     */
    private ARSearchAllAssetsListManager getAssetsListManager() {
        return (ARSearchAllAssetsListManager) getDataManager();
    }


    /**
     * @see com.oracle.ccs.documents.android.folder.AbstractDOCSItemListFragment#onCreateListDataManager()
     */
    @Override
    public AbstractItemListManager onCreateListDataManager() {
        // The list is keyed by the fixed search resource id, and registering the observer makes
        // each data change update the dropdown subtitle.
        AbstractItemListManager listManager = new ARSearchAllAssetsListManager(getActivity(),
                getParentResourceId());
        listManager.registerDataSetObserver(searchAssetsObserver);
        return listManager;
    }
    
    @Override
    protected boolean canCreateFolder() {
        // Folders cannot be created from search results.
        return false;
    }

    /**
     * Enable create file actions only if there is a chosen repository
     */
    @Override
    protected boolean canCreateFile() {
        // Checks mFilterOptions for null before reading the current repository.
        return mFilterOptions != null && mFilterOptions.currentRepository != null;
    }

    /**
     * @see com.oracle.ccs.documents.android.folder.AbstractDOCSItemListFragment#onCreateItemListAdapter()
     */
    @Override
    protected ItemListAdapter onCreateItemListAdapter() {
        // Thumbnail scope follows the resolved list mode, though the adapter itself is set to
        // grid.
        ThumbnailsForWhichFiles thumbnailSupport = getThumbnailsForWhichFiles();
        assetsListAdapter = new ARSearchAllAssetsListAdapter(getActivity(),
                getItemListManager(), requestContext, clickListener,  true, thumbnailSupport);
        assetsListAdapter.setListViewMode(ListViewMode.GRID);
        // set watermark depending on what the list is here
        assetsListAdapter.setNoItemsImage(R.drawable.watermark_digital_assets);
        assetsListAdapter.setNoItemsString(getString(R.string.no_digital_assets));
        // getCollectionFolder returns null here, so the adapter gets no collection folder.
        assetsListAdapter.setCollectionFolder(getCollectionFolder());
        assetsListAdapter.setListType(com.oracle.ccs.documents.android.item.ItemListAdapter.ListType.AR_ASSETS);
        return assetsListAdapter;
    }

    @Override
    protected ListViewMode getInitialListViewMode() {
        return ListViewMode.GRID;
    }

    /**
     * This adds support for showing/hiding the list view action button
     * 
     * @see com.oracle.ccs.documents.android.folder.AbstractDOCSItemListFragment#showSwitchingListViewAction()
     */
    @Override
    public boolean showSwitchingListViewAction() {
        // We don't show switching view format for assets search result page
        return false;
    }

    @Override
    protected ThumbnailsForWhichFiles getThumbnailsForWhichFiles() {
        // List mode shows thumbnails for images only; grid shows them for all files.
        return (getResolvedListViewMode() == ListViewMode.LIST ? ThumbnailsForWhichFiles.IMAGES_ONLY
                : ThumbnailsForWhichFiles.ALL);
    }

    @Override
    protected ResourceId getParentResourceId() {
        // Built once and cached, so every caller gets the same id object.
        if (parentResourceId == null) {
            parentResourceId = new ResourceId(getAccountId(), ASSET_SEARCH_LIST_ID);
        }
        return parentResourceId;
    }

    /**
     * Compute the number of grid columns, the tile width and the spacing from the device width.
     */
    @Override
    protected void initGridLayoutManager() {
        // A width of 0 means getDeviceWidth failed, so a fixed column table is used instead.
        int deviceWidth = getDeviceWidth();
        if (deviceWidth == 0) {
            defaultNumColumnsAndSpacing();
        } else {
            int minTileWidth = (int) getContext().getResources().getDimension(R.dimen.approvals_tile_width_min);
            int maxTileWidth = (int) getContext().getResources().getDimension(R.dimen.approvals_tile_width_max);
            int spacing = (int) getContext().getResources().getDimension(R.dimen.approvals_grid_spacing);
            int doubleSpacing = spacing * 2;
            int minCellWidth = minTileWidth + doubleSpacing;
            int maxCellWidth = maxTileWidth + doubleSpacing;
            // At least one column, even where the width minus the two outer spacings holds no
            // minimum cell; the single tile then shrinks to fit. For example, width 1080, min tile
            // 300 and spacing 10 give (1080 - 20) / 320 = 3 columns.
            int numColumns = Math.max(1, (deviceWidth - doubleSpacing) / minCellWidth);
            // Leftover width is shared among the columns: with width 1080, min tile 300 and
            // spacing 10, 3 columns use 3*320+20 = 980, and 300 + 100/3 gives a tile width of 333.
            int stretchedTileWidth = minTileWidth + (deviceWidth - (minCellWidth * numColumns + doubleSpacing)) / numColumns;
            int edgeSpacing;
            // If the stretched tile stays under the maximum it is used with normal spacing;
            // otherwise tiles are capped and the leftover becomes margin.
            if (stretchedTileWidth < maxTileWidth) {
                tileWidth = stretchedTileWidth;
                gridMargin = spacing;
                edgeSpacing = spacing;
            } else {
                // tiles cannot grow any more, spread the remaining space as margins
                tileWidth = maxTileWidth;
                // Leftover width is split into numColumns*2+2 margins: with max tile 320 (cell
                // 340), 1080 - (3*340+20) = 40 and 40/8 = 5, so the edge spacing becomes 15.
                gridMargin = (deviceWidth - (maxCellWidth * numColumns + doubleSpacing)) / (numColumns * 2 + 2);
                edgeSpacing = gridMargin + spacing;
            }
            // Applies the computed layout; tileWidth and gridMargin are also kept in the fields.
            setGridColumnsAndSpacing(numColumns, spacing, edgeSpacing, tileWidth, gridMargin);
        }
    }

    /**
     * Fallback table: phone portrait 1 column, phone landscape 2, tablet portrait 2, tablet
     * landscape 3; orientation value 2 is Configuration.ORIENTATION_LANDSCAPE.
     */
    private void defaultNumColumnsAndSpacing() {
        boolean isTablet = DeviceUtil.isTabletBySize();
        int orientation = getResources().getConfiguration().orientation;
        int numColumns = 2;
        boolean isLandscape = orientation == 2;
        if (isTablet) {
            if (isLandscape) {
                numColumns = 3;
            }
        } else if (!isLandscape) {
            numColumns = 1;
        }
        gridLayoutManager = new CustomGridLayoutManager(getActivity(), numColumns, 1, listView);
        ItemOffsetDecoration decoration = new ItemOffsetDecoration(getContext(), R.dimen.approvals_grid_spacing);
        listView.addItemDecoration(decoration);
    }

    private void setGridColumnsAndSpacing(int numColumns, int spacing, int edgeSpacing, int tileWidth, int margin) {
        gridLayoutManager = new CustomGridLayoutManager(getActivity(), numColumns, 1, listView);
        // Padding is applied only for a positive margin; turning off clipToPadding lets items
        // scroll through the padded area.
        if (margin > 0) {
            listView.setClipToPadding(false);
            listView.setPadding(margin, 0, margin, 0);
        }
        // remove the previous decorations before adding the new one
        int decorationCount = listView.getItemDecorationCount();
        // Decorations are removed from the last index down so the indices still to be read stay
        // valid, leaving only the new one.
        for (int idx = decorationCount - 1; idx >= 0; idx--) {
            listView.removeItemDecoration(listView.getItemDecorationAt(idx));
        }
        ItemOffsetDecoration decoration = new ItemOffsetDecoration(spacing, edgeSpacing);
        listView.addItemDecoration(decoration);
        ARSearchAllAssetsListAdapter adapter = this.assetsListAdapter;
        if (adapter != null) {
            // The adapter may not exist yet on the first layout, in which case it does not receive
            // the tile width here.
            adapter.setTileWidth(tileWidth);
        }
    }

    private int getDeviceWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        int widthPixels;
        try {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            widthPixels = metrics.widthPixels;
        } catch (Exception e) {
            s_logger.log(Level.SEVERE,
                    "Unable to determine the screen size of this device; defaulting number of columns", e);
            widthPixels = 0;
        }
        return widthPixels;
    }

	/* ---------------------------------------------------
	 *
	 * Clicking handling
	 *
	 * ---------------------------------------------------
	 */


    /**
     * @see com.oracle.ccs.documents.android.folder.AbstractDOCSItemListFragment#showFolderFromList(com.oracle.webcenter.sync.data.Folder)
     */
    @Override
    protected void showFolderFromList(Folder folder) {
        // nop - there cannot be any folders
    }

	/* ---------------------------------------------------
	 * 
	 * Search bar interface
	 * 
	 * --------------------------------------------------- 
	 */

    /**
     * @see com.oracle.ccs.mobile.android.ui.searchbar.ISearchBarSupport#onSearchQueryChanged()
     */
    @Override
    public void onSearchQueryChanged() {
        // do nothing
    }


    /**
     * @see com.oracle.ccs.mobile.android.ui.searchbar.ISearchBarSupport#onSearchBarHideSoftKeyboard(android.view.View)
     */
    @Override
    public void onSearchBarHideSoftKeyboard(View v) {
        // do nothing
    }


    /**
     * @see com.oracle.ccs.mobile.android.ui.searchbar.ISearchBarSupport#onSearchBarExecuteSearch()
     */
    @Override
    public void onSearchBarExecuteSearch() {
        runSearch();
    }


    /**
     * @see com.oracle.ccs.mobile.android.ui.searchbar.ISearchBarSupport#onSearchBarClear()
     */
    @Override
    public void onSearchBarClear() {
        runSearch();
    }


    /**
     * New values are copied into the existing options object: sets are cleared and refilled,
     * single selections replaced.
     */
    public void onFilterOptionsSelected(AssetsFilterOptions newFilterOptions) {

        // Set filters options
        mFilterOptions.listView = newFilterOptions.listView;
        
        mFilterOptions.selectedTypes.clear();
        mFilterOptions.selectedTypes.addAll(newFilterOptions.selectedTypes);
        
        mFilterOptions.selectedContentTypes.clear();
        mFilterOptions.selectedContentTypes.addAll(newFilterOptions.selectedContentTypes);
        mFilterOptions.areAllContentTypesSelected = newFilterOptions.areAllContentTypesSelected;

        mFilterOptions.selectedStatuses.clear();
        mFilterOptions.selectedStatuses.addAll(newFilterOptions.selectedStatuses);
        
        mFilterOptions.selectedARCollection = newFilterOptions.selectedARCollection;
        mFilterOptions.selectedChannel = newFilterOptions.selectedChannel;
        mFilterOptions.selectedLanguage = newFilterOptions.selectedLanguage;

        // Close filters menu
        mDrawerLayout.closeDrawer(GravityCompat.END);

        // Update list view
        ListViewMode listViewMode = mFilterOptions.listView ? ListViewMode.LIST
                : ListViewMode.GRID;
        // The list layout follows the listView flag of the chosen options, then the search re-runs
        // with the new filters.
        updateListLayout(listViewMode);

        // run the search
        runSearch();
    }
    
    /**
     * Used when the repository list becomes empty; collections and languages become empty lists
     * and the configuration becomes null.
     */
    private void resetRepositoryData() {
    	mFilterOptions.resetRepositoryInfo();
    	gotReposCollections = false;
        gotReposConfig = false;
        gotReposLanguages = false;
        selectedReposCollections = new ArrayList<ARCollection>();
        selectedReposConfig = null;
        selectedReposLanguages = new ArrayList<>();
    }

    /**
     * Each event asset gets the approval status carried by the event before the cache is updated;
     * the adapter is refreshed even when the event has no items.
     */
    private void refreshItemInList(AbstractAssetActionEvent event) {
        if (event.items != null) {
        	final AbstractItemListManager itemListManager = getItemListManager();      	
        	// Replace asset by the updated one
        	List<Item> items = new ArrayList<>(event.items.size());
            ListIterator<Item> iterator = event.items.listIterator();
            while (iterator.hasNext()) {
                // The cast assumes every item in an asset action event is an Asset.
                Asset asset = (Asset) iterator.next();
                asset.setARApprovalStatus(event.getSyncClientARApprovalStatus());
                items.add(asset);
            }
            itemListManager.updateCache(items);
        }
        getListAdapter().notifyDataSetChanged();
    }

	/* ---------------------------------------------------
	 * 
	 * run Search
	 * 
	 * NOTE: This search gets executed after the following user activity: - clicking the cancel search button in the
	 * search bar action after changing the text in the search field - clicking the search button in the search bar
	 * after changing the text in the search field
	 * 
	 * --------------------------------------------------- */

    private void runSearch() {
        // The refresh flag is cleared before the repository check, so a refresh ends even when no
        // search runs.
        refreshingContent = false;
        if (mFilterOptions.currentRepository == null) {
            return;
        }
        getBaseActivity().hideSoftKeyboard(m_searchEditText);
        
        ARSearchAllAssetsListManager dataMgr = getAssetsListManager();
        
        // Each optional id is set to null when nothing is selected, so a filter from an earlier
        // search does not carry over in the manager.
        dataMgr.setRepositoryId(mFilterOptions.currentRepository.getId());
        
        if (mFilterOptions.selectedARCollection != null) {
            dataMgr.setCollectionId(mFilterOptions.selectedARCollection.getId());
        } else {
            dataMgr.setCollectionId(null);
        }
        
        if (mFilterOptions.selectedChannel != null) {
            dataMgr.setChannelId(mFilterOptions.selectedChannel.getId());
        } else {
            dataMgr.setChannelId(null);
        }
        
        if (mFilterOptions.selectedLanguage != null) {
            dataMgr.setLanguageId(mFilterOptions.selectedLanguage.getId());
        } else {
        	dataMgr.setLanguageId(null);
        }

        // An absent text is stored as an empty string, so the keyword passed to the manager is
        // never null.
        if (m_searchEditText.getText() != null) {

            final String searchText = m_searchEditText.getText().toString();
            mFilterOptions.searchString = searchText;

        } else {
            mFilterOptions.searchString = "";
        }
        
        dataMgr.setKeyword(mFilterOptions.searchString);
        dataMgr.setDigitalAssetTypes(mFilterOptions.selectedTypes);
        dataMgr.setContentTypes(mFilterOptions.selectedContentTypes);
        dataMgr.setAreAllContentTypesSelected(mFilterOptions.areAllContentTypesSelected);
        // After every parameter is set, the clear call below drops the previous results so the
        // list follows the new query.
        dataMgr.setStatuses(mFilterOptions.selectedStatuses);

        // Clear existing entries from the list view and clear the dataset
        dataMgr.clear();
    }

	/* ---------------------------------------------------
	 * 
	 * DataSetObserver that helps to keep UI in sync with search query
	 * 
	 * --------------------------------------------------- 
	 */

    private final DataSetObserver searchAssetsObserver = new DataSetObserver() {
        // Only while the dropdown shows the "more repositories" entry is its subtitle rewritten to
        // the current repository name; that relies on a current repository being set.
        @Override
        public void onChanged() {
            if (getBaseActivity() != null) {
                if (getBaseActivity().m_iFilterId == MORE_REPOSITORIES_INDEX) {
                	updateActionBarSpinnerReposText(mFilterOptions.currentRepository.getName());
                }   
            }
        }
    };


    /**
     * The selected view can be null when the spinner shows nothing, and then no text is set.
     */
    private void updateActionBarSpinnerReposText(final String repoName) {
        final View selectedView = getBaseActivity().m_filterSpinner.getSelectedView();
        if (selectedView != null) {
            ((TextView) selectedView.findViewById(R.id.actionbar_spinner_subtitle)).setText(repoName);
        }
    }
    
    /**
     * Handles the events received from the bus.
     */
    private final class GeneralEventHandler {

        @Subscribe
        public void onRepositoriesRetrieved(RepositoriesRetrievedEvent event) {
            // Old count and index are read before repositoryList is replaced, because the refresh
            // cases below compare old and new positions.
            int previousReposCount = repositoryList != null ? repositoryList.getItems().size() : 0;
            int previousReposIndex = -1;
            if (repositoryList != null && mFilterOptions.currentRepository != null) {
                previousReposIndex = repositoryList.getItems().indexOf(mFilterOptions.currentRepository);
            }
            // indexOf uses equals, giving -1 when the current repository is absent from the new
            // list or not set.
            int currentReposIndex = event.repositoryList.getItems().indexOf(mFilterOptions.currentRepository);
            int newReposCount = event.repositoryList.getItems().size();
            repositoryList = event.repositoryList;
            m_searchButton.setEnabled(newReposCount > 0);
            getBaseActivity().m_filterSpinner.setVisibility(newReposCount > 0 ? View.VISIBLE : View.INVISIBLE);
            // Cleanup runs only when repositories existed before and none remain, clearing
            // repository data, dropdown filters and results.
            if (newReposCount < 1) {
            	if (previousReposCount > 0) {
            		// There are no longer repositories
            		resetRepositoryData();
            		
            		// clear filters
            		getBaseActivity().m_filters.clear();
            		getBaseActivity().m_filterAdapter.notifyDataSetChanged();
            		
            		// reset search results
            		getAssetsListManager().resetData();
            	}
            } else {
                // With no current repository the first one in the list becomes current, and the
                // menu is invalidated so action visibility is checked again.
                if (getCurrentlySelectedRepositoryId() == null) {
                    mFilterOptions.currentRepository = repositoryList.getItems().get(0);
                    invalidateOptionsMenu(); // force re-sync of the action button view
                }
                
                // propagate notified that we got repositories
                mAssetFragmentListener.onRepositoriesFetched();
                
                // On a refresh: index 5 selects the "more" entry; beyond 5 the repository is
                // reachable only through the picker, so the search re-runs directly; -1 falls back
                // to the first entry; same or unknown old position re-runs; a moved repository is
                // selected at its new position.
                if (refreshingContent) {
                	if (currentReposIndex == MORE_REPOSITORIES_INDEX) {
                        getBaseActivity().m_filterSpinner.setSelection(MORE_REPOSITORIES_INDEX);
                    } else if (currentReposIndex > MORE_REPOSITORIES_INDEX) {
                        runSearch();
                    } else if (currentReposIndex == -1) {
                        getBaseActivity().m_filterSpinner.setSelection(0);
                    } else if (previousReposIndex == -1 || previousReposIndex == currentReposIndex) {
                        // Nothing has changed, refresh data.
                        runSearch();
                    } else {
                        // Select "new" repository
                        getBaseActivity().m_filterSpinner.setSelection(currentReposIndex);
                	}
                }
            }
        }
        
        @Subscribe
        public void onIndexStatusObtained(IndexStatusObtainedEvent event) {
            // Manage this event only if its monitor ID is in the monitor IDs list
            if (monitorIds.contains(event.monitorID)) {
                monitorIds.remove(event.monitorID);
                // Any indexed file re-runs the search so new assets show, even when other files
                // failed or timed out.
                if (event.result.indexedFiles.size() > 0) {
                    runSearch();
                }
                
                // Timeout and other failures get different toasts; both log how many files were
                // and were not indexed.
                if (event.result.indexingStatusEnum != GetFilesIndexingStatusTask.IndexingStatusEnum.Successful) {
                    int toastMessageId;
                    String errorMessage;
                    if (event.result.indexingStatusEnum == GetFilesIndexingStatusTask.IndexingStatusEnum.TimedOut) {
                        toastMessageId = R.string.get_indexing_state_timeout;
                        errorMessage = "A timeout occurred while getting file(s) indexing state";
                    } else {
                        toastMessageId = R.string.get_indexing_state_error;
                        errorMessage = "An error occurred while getting file(s) indexing state";
                    }
                    // We inform the user that something went wrong and send all information to log.
                    Toast.makeText(getActivity(), toastMessageId, Toast.LENGTH_LONG).show();
                    LOGGER.log(Level.FINE, errorMessage + " : " + event.result.indexedFiles.size()
                            + " files have been indexed, "
                            + event.result.unIndexedFiles.size()
                            + " files have not yet been indexed");
                }
            }
        }
        
        /**
         * The monitor comes from getIndexingStatusMonitor, so its id is registered and its status
         * event will be handled here.
         */
        @Subscribe
        public void onARFilesAddedToRepositoryEvent(ARFilesAddedToRepositoryEvent event) {
            // start monitoring files indexing status
            getIndexingStatusMonitor().startMonitoring(event.assets);
        }

        @Subscribe
        public void onAbstractAssetActionEvent(AbstractAssetActionEvent event) {
            refreshItemInList(event);
        }

        @Subscribe
        public void onARCollectionsRetrievedEvent(ARCollectionsRetrievedEvent event) {
            // Each repository data reply sets its flag; the menu is refreshed once all three have
            // arrived, in whatever order they come.
            selectedReposCollections = event.collectionList.getItems();
            gotReposCollections = true;
            invalidActionsIfNeeded();
        }

        @Subscribe
        public void onRepositoryConfigRetrievedEvent(RepositoryConfigRetrievedEvent event) {
            selectedReposConfig = event.repository;
            gotReposConfig = true;
            invalidActionsIfNeeded();
        }

        @Subscribe
        public void onLanguagesRetrievedEvent(LanguagesRetrievedEvent event) {
            selectedReposLanguages = event.languages.getItems();
            gotReposLanguages = true;
            invalidActionsIfNeeded();
        }

        /**
         * Checks the three flags so the menu is invalidated once per repository, on the last
         * reply.
         */
        private void invalidActionsIfNeeded() {
            if (gotReposCollections && gotReposConfig && gotReposLanguages) {
                invalidateOptionsMenu();
            }
        }

    }

    @Override
    public void onAsyncTaskResponse(int requestId, Bundle results) {
    }

    @Override
    public void onAsyncTaskError(int requestId, ResultType resultType, Bundle errorInfo,
            Exception error, int errorResourceId) {
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return R.string.titlebar_ar_search_all_assets;
    }

    @Override
    public CollectionFolder getCollectionFolder() {
        return null;
    }
    
    /**
     * @return the list layout resource ID
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.digital_assets_list;
    }

    /**
     * @see com.oracle.ccs.documents.android.folder.AbstractDOCSItemListFragment#getActionModeMenuIds()
     */
    @Override
    protected int[] getActionModeMenuIds() {
        return new int[] {
            R.menu.ar_assets_search_row_long_click_menu
        };
    }

    @Override
    public String getListGridViewPreferenceId() {
        return InternalPreference.DISPLAYING_LISTS_AS_GRID_PREFERENCE.getId();
    }

    @Override
    protected Folder getCreateTargetFolder() {
        // return null as this view does not support creating folders
        return null;
    }

    @Override
    protected String getCollectionId() {
        return null;
    }

    @Override
    protected boolean canAddExistingFile() {
        return true;
    }

    /**
     * Builds dropdown entries: 3 repositories give positions 0 to 2; 7 give positions 0 to 4 plus
     * "more" at 5, and exactly 5 also end with "more" at 5.
     */
    public List<ListViewFilter> getFilters() {

        final List<Repository> items = repositoryList.getItems();
        List<ListViewFilter> filterValues = new ArrayList<ListViewFilter>(items.size());
        // Both branches give the list size, so count is zero only for an empty list.
        int count = items.size() > 0 ? items.size() : 0;

        if (count > 0) {
            // Read the first MORE_REPOSITORIES_INDEX repositories which will populate the dropdown
            int idx = 0;
            for (Repository repository : items) {
            	filterValues.add(new ListViewFilter(idx++, repository.getName(), null));
                if (idx == MORE_REPOSITORIES_INDEX) {
                    break;
                }
            }
            
            // The "more" entry takes position idx, which equals MORE_REPOSITORIES_INDEX whenever
            // this branch runs.
            if (items.size() >= MORE_REPOSITORIES_INDEX) {
                filterValues.add(new ListViewFilter(idx, getString(R.string.ar_more_repositories), null));
            }
        }
        
        return filterValues;
    }

    /**
     * A position is acted on only during a refresh, after a real filter change, or for the "more"
     * entry; smaller positions select that repository from repositoryList.
     */
    @Override
    public boolean handleFilterChanged(int pos) {
        // get filter changed value
        boolean filterChanged = getBaseActivity().m_bFilterChanged;

        if (refreshingContent || filterChanged || (pos == MORE_REPOSITORIES_INDEX)) {
            if (pos > -1) {
                if (pos == MORE_REPOSITORIES_INDEX) {
                    // During a refresh the "more" entry just re-runs the search, keeping a
                    // repository picked earlier from the dialog.
                    if (refreshingContent) {
                        runSearch();
                    } else {
                        if (mAssetFragmentListener.isUserInteracting()) {
                            // The picker opens with the current repository id so it can show the
                            // present choice.
                            RepositoryPickerDialog repositoryPicker = RepositoryPickerDialog.createInstance(getCurrentlySelectedRepositoryId());
                            repositoryPicker.setRequestContext(requestContext);
                            repositoryPicker.show(getActivity().getSupportFragmentManager(), RepositoryPickerDialog.getDialogTag());
                        } else {
                            // Without user interaction the current repository is reselected, which
                            // reloads its data and re-runs the search.
                            onRepositorySelected(mFilterOptions.currentRepository);
                        }
                    }
                } else {
                    // select repository from nav drawer
                    onRepositorySelected(repositoryList.getItems().get(pos));
                }
            }
        }
        // Always reports the change as handled.
        return true;
    }

    /**
     * A null repository only closes the drawer; otherwise the dropdown highlight, the subtitle and
     * the current repository are updated.
     */
    public void onRepositorySelected(Repository repository) {

        if (repository != null) {
            // synchronize drawer items to make sure we get selection text highlighted correctly
            List<Repository> repos = repositoryList.getItems();
            // Only the first five repositories have dropdown entries, so a repository chosen in
            // the picker past them leaves the highlight unchanged.
            int reposCount = ARSearchAllAssetsFragment.MORE_REPOSITORIES_INDEX < repos.size() ?
                    ARSearchAllAssetsFragment.MORE_REPOSITORIES_INDEX : repos.size();
            for (int idx = 0 ; idx < reposCount ; ++idx) {
                if (repos.get(idx).getId().equals(repository.getId())) {
                    getBaseActivity().m_filterAdapter.setSelectedItemPosition(idx);
                }
            }
            updateActionBarSpinnerReposText(repository.getName());
            setSelectedRepository(repository);
        }
        // close drawer
        closeDrawer();
    }

    /**
     * Sets the current repository, clears the three flags, requests collections, configuration and
     * languages, resets the selections that belong to one repository, then searches.
     */
    private void setSelectedRepository(Repository repository) {
        mFilterOptions.currentRepository = repository;
        final String repositoryId = repository.getId();
        gotReposCollections = false;
        gotReposConfig = false;
        gotReposLanguages = false;
        // The menu is invalidated before the requests start so FILTER hides until the new
        // repository's data arrives.
        invalidateOptionsMenu();
        GetCollectionsTask.createAndExecute(repositoryId);
        GetRepositoryConfigTask.createAndExecute(repositoryId);
        GetLanguagesTask.getLanguages(repositoryId);
        // reset the selected options.
        mFilterOptions.selectedContentTypes.clear();
        // Collection, channel, language and content-type choices are cleared because they belong
        // to the old repository; asset types and statuses are kept.
        mFilterOptions.selectedLanguage = null;
        mFilterOptions.selectedARCollection = null;
        mFilterOptions.selectedChannel = null;
        runSearch();
    }
    
    protected String getCurrentlySelectedRepositoryId() {
        return mFilterOptions.currentRepository != null ? mFilterOptions.currentRepository.getId() : null;
    }

	/*
	 * ***************************************************
	 * Item creation related code
	 * ***************************************************
	 */
	
    @Override
    protected IndexingStatusMonitor getIndexingStatusMonitor() {
        // Each call makes a new monitor and registers its id, so every upload or add gets its own
        // status event handling.
        IndexingStatusMonitor monitor = new IndexingStatusMonitor();
        // add the monitor ID to the monitor IDs list
        // a toast with error message will be shown if all the images have not been indexed
        monitorIds.add(monitor.getId());
        return monitor;
    }
    
    @Override
    protected void handleSelectExistingFile() {
        // The picker starts at the top-level folders of the account and reports back to the
        // activity, which must implement its callback.
        FilePickerDialog filePickerDialog = FilePickerDialog.createInstance(
                AbstractItemPickerDialog.createTopLevelFolderSelection(getContext(), getAccountId()), 
                (com.oracle.ccs.documents.android.folder.FilePickerDialog.Callback) getActivity());
        filePickerDialog.show(getFragmentManager(), FilePickerDialog.getDialogTag());
    }
    
    /**
     * Chosen files are added to the current repository; a null or empty list does nothing.
     */
    public void onFilesSelected(List<File> files) {
        if (files != null && !files.isEmpty()) {
            AddFilesToRepositoryTask.createAndExecute(mFilterOptions.currentRepository, files);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    	// Results other than RESULT_OK are ignored for every request code.
    	if (resultCode == Activity.RESULT_OK) {       
            if (requestCode == PICK_FILE_REQUEST_CODE) {
                // File and photo picks both become an upload intent that carries the current
                // repository's configuration and collections plus a new indexing monitor.
                Intent photoIntent = GeneralIntentGenerator.buildIntentForMultipleAssetUpload(getActivity(), 
                        data, requestContext, selectedReposConfig, selectedReposCollections, getIndexingStatusMonitor());
                if (photoIntent != null) {
                    startActivity(photoIntent);
                }
            } else if (requestCode == SELECT_PHOTO_REQUEST_CODE) {
                Intent photoIntent = GeneralIntentGenerator.buildIntentForMultipleAssetPhotoUpload(getActivity(),
                        data, requestContext, selectedReposConfig, selectedReposCollections, getIndexingStatusMonitor());
                if (photoIntent != null) {
                    startActivity(photoIntent);
                }
            } else if (requestCode == UPLOAD_NEW_ASSET_VERSION_REQUEST_CODE) {
                // The new version is tied to the asset remembered before the chooser opened and to
                // the current repository.
                Bundle args = GeneralIntentGenerator.getBundleForUploadNewAssetVersion(uploadingVersionOfAsset, 
                        mFilterOptions.currentRepository.getResourceId(), data, requestContext, 
                        getIndexingStatusMonitor());
                // This fragment is the task's callback, and its onAsyncTaskResponse and
                // onAsyncTaskError bodies are empty.
                UploadMultipleFilesTask uploadNewAssetVersionTask = new UploadMultipleFilesTask(this);
                uploadNewAssetVersionTask.execute(args);
            }
    	}
    }
    
    /**
     * Without storage read permission this call only requests it and does not open the chooser;
     * with it, the chooser result comes back under UPLOAD_NEW_ASSET_VERSION_REQUEST_CODE.
     */
    protected void handleActionUploadNewAssetVersion() {
        // Check permissions
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
                // We do not have permission for uploading files but we ask it
            requestPermissions(
                    new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE }, 
                    3);
        } else {
            FragmentActivity activity = getActivity();
            Intent intent = GeneralIntentGenerator.buildChooseContentIntent(true);
            // Notify the Security Manager before starting the external activity.
            com.oracle.ccs.documents.android.session.SecurityManager.instance().onExternalResult(activity);
            startActivityForResult(intent, UPLOAD_NEW_ASSET_VERSION_REQUEST_CODE);
        }
    }
    
    
    
    /**
     * The dialog offers the current repository's collections, and its confirmed choice starts
     * UpdateAssetsCollectionsTask for that asset.
     */
    private void displayAssetCollectionsDialog(final Asset asset) {
        AssetCollectionsDialog assetCollectionsDialog = AssetCollectionsDialog.createInstance((ArrayList<ARCollection>)selectedReposCollections, asset);
        assetCollectionsDialog.setDialogResultHandler(new AssetCollectionsDialog.OnAssetCollectionsSelectedCallback() {
            
            @Override
            public void onDone(List<ARCollection> collections) {
                UpdateAssetsCollectionsTask.createAndExecute(asset, collections);
            }
            
            @Override
            public void onCancel() {
                // do nothing
            }
        });
        assetCollectionsDialog.show(getActivity().getSupportFragmentManager(), AssetCollectionsDialog.getDialogTag());
    }
    
    private void displayAssetTargetedChannelsDialog(final Asset asset) {
        // The channel list comes from the current repository's configuration, so
        // selectedReposConfig must be non-null when this dialog opens.
        AssetTargetedChannelsDialog assetTargetedChannelsDialog = AssetTargetedChannelsDialog.createInstance((ArrayList<Channel>)selectedReposConfig.getChannels(), asset);
        assetTargetedChannelsDialog.setDialogResultHandler(new AssetTargetedChannelsDialog.OnAssetChannelsSelectedCallback() {
            
            @SuppressWarnings({ "rawtypes", "unchecked" })
            @Override
            public void onDone(List<Channel> channels) {
                // TODO Add call to update targeted channels using SyncClient API here
                ArrayList[] targetedChannels = Utils.determineIdsToAddAndRemove(asset.getARTargetedChannels(), channels);
                Toast.makeText(getActivity(), "Feature not implemented yet, REST API implementation needed" + 
                        "\n\nTargeted Channels to add    = " + targetedChannels[0] + 
                        "\nTargeted Channels to remove = " + targetedChannels[1], 
                        Toast.LENGTH_LONG).show();
                
            }
            
            @Override
            public void onCancel() {
                // do nothing
            }
        });
        
        assetTargetedChannelsDialog.show(getActivity().getSupportFragmentManager(), AssetTargetedChannelsDialog.getDialogTag());
    }
}
