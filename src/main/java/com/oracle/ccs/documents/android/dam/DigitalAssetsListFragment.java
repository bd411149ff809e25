/*
 * Shows the account's digital assets as a searchable list or grid. Search text, the type and
 * status filters from a right-side drawer, and a collection chosen from the action bar spinner are
 * all kept in one DigitalAssetsFilterOptions. runSearch copies those criteria into the
 * DigitalAssetsListManager and then clears it. GetCollectionsTask fetches the collections in the
 * background, and they arrive through an Otto event into damCollections. The spinner filters, the
 * collection picker and action visibility all read damCollections, so they depend on that event
 * having arrived. Other bus events change the approval status of cached assets or rerun the
 * search.
 */
package com.oracle.ccs.documents.android.dam;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.oracle.ccs.documents.android.AssetApprovedEvent;
import com.oracle.ccs.documents.android.AssetRejectedEvent;
import com.oracle.ccs.documents.android.AssetsSubmittedForApprovalEvent;
import com.oracle.ccs.documents.android.GetFilesIndexingStatusTask;
import com.oracle.ccs.documents.android.IndexStatusObtainedEvent;
import com.oracle.ccs.documents.android.IndexingStatusMonitor;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.folder.AbstractDOCSAdditiveItemListFragment;
import com.oracle.ccs.documents.android.item.AbstractItemListManager;
import com.oracle.ccs.documents.android.item.ItemActions;
import com.oracle.ccs.documents.android.item.ItemListAdapter;
import com.oracle.ccs.documents.android.item.ItemListManagersAdministrator;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewAdapter;
import com.oracle.ccs.mobile.android.application.preferences.InternalPreference;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.ccs.mobile.android.ui.listview.ListViewFilter;
import com.oracle.ccs.mobile.android.ui.searchbar.ISearchBarSupport;
import com.oracle.ccs.mobile.android.ui.searchbar.SearchBar;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.ApprovalStatusEnum;
import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.data.ResourceId;

public final class DigitalAssetsListFragment  extends AbstractDOCSAdditiveItemListFragment implements ISearchBarSupport{
    /**
     * Callbacks the host activity must provide; onAttach casts the context to this type.
     * onCollectionsFetched is called each time a collection list arrives. isUserInteracting
     * decides whether the "more collections" filter opens a picker dialog.
     */
    public interface OnDAMFragmentListener {
        void onCollectionsFetched();
        boolean isUserInteracting();
    }

    private static final Logger LOGGER = LogUtil.getLogger(DigitalAssetsListFragment.class);
    /**
     * Filter id of the "more collections" spinner entry. It also caps the loop in getFilters: ids
     * 1 to 4 are collections, and id 5 is the "more" entry.
     */
    public static final int MORE_COLLECTIONS_INDEX = 5;
    static final String FILTER_FRAGMENT_TAG = "filter_fragment";
    static final String BUNDLE_FILTER_OPTIONS = "filter_options";

    private ItemListAdapter currentAdapter;
    private SearchBar m_searchbar = null;
    private EditText m_searchEditText = null;
    /**
     * Root view of the search bar, found in onViewCreated and passed to the SearchBar that wraps
     * it.
     */
    View m_searchBarLayout = null;
    /**
     * Single source of search criteria: list/grid flag, types, statuses, search text and current
     * collection. It is created in onCreate and updated in place afterwards.
     */
    protected DigitalAssetsFilterOptions mFilterOptions;
    private DrawerLayout mDrawerLayout;
    private DigitalAssetsFilterFragment mFilterFragment;
    /**
     * Latest collection list from CollectionsRetrievedEvent; null until the first event arrives.
     */
    private ItemList damCollections = null;
    private OnDAMFragmentListener mDamFragmentListener;
    /**
     * Ids of indexing monitors handed out by getIndexingStatusMonitor, so that
     * onIndexStatusObtained reacts only to results requested through this fragment.
     */
    private Set<UUID> monitorIds = new HashSet<>();
    private ResourceId parentResourceId;

    @Override
    protected ResourceId getParentResourceId() {
        if (parentResourceId == null) {
            parentResourceId = new ResourceId(getAccountId(), "@digitalAssets");
        }
        return parentResourceId;
    }

    @Override
    protected AbstractRecyclerViewAdapter.ThumbnailsForWhichFiles getThumbnailsForWhichFiles() {
        // In list mode only image files get thumbnails; in grid mode every file does.
        if (getResolvedListViewMode() == AbstractRecyclerViewAdapter.ListViewMode.LIST) {
            return AbstractRecyclerViewAdapter.ThumbnailsForWhichFiles.IMAGES_ONLY;
        }
        else
        {
            return AbstractRecyclerViewAdapter.ThumbnailsForWhichFiles.ALL;
        }
    }

    public boolean showSwitchingListViewAction() {
        return false;
    }

    public boolean supportSwitchingListViewLayouts() {
        return true;
    }

    @Override
    public String getListGridViewPreferenceId() {
        return InternalPreference.DISPLAYING_LISTS_AS_GRID_PREFERENCE.getId();
    }

    protected void showFolderFromList(Folder folder) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // After recreation the child fragment manager may already hold the filter fragment under
        // this tag. Adding it only when absent avoids placing a second copy into filter_frame.
        if (getChildFragmentManager().findFragmentByTag(FILTER_FRAGMENT_TAG) == null) {
            DigitalAssetsFilterFragment filterFragment = DigitalAssetsFilterFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.filter_frame, filterFragment, FILTER_FRAGMENT_TAG).commit();
        }

        mFilterOptions = new DigitalAssetsFilterOptions();
        // The filter's listView flag starts from the mode the list is actually showing, so the
        // drawer opens with the current layout selected.
        mFilterOptions.listView = this.getResolvedListViewMode() == AbstractRecyclerViewAdapter.ListViewMode.LIST;
        // The handler must be registered before collections are requested on the next line, so
        // that their CollectionsRetrievedEvent has a subscriber.
        scopedBus.register(new GeneralEventHandler());
        GetCollectionsTask.getCollections(SyncClientManager.getClient().getServerAccountId());
        this.setRetainInstance(true);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement OnDAMFragmentListener fails here with a
            // ClassCastException whose message names the context.
            mDamFragmentListener = (OnDAMFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnCollectionsFetchedListener");
        }
    }

    protected int getActionBarTitleResourceId() {
        return R.string.titlebar_digital_assets;
    }

    protected void addActionBarActions(Menu menu) {
        if (supportSwitchingListViewLayouts()) {
            addAction(menu, ActionButton.SHOW_GRID_DETAILS,  2);
            addAction(menu, ActionButton.HIDE_GRID_DETAILS,   2);
        }

        addAction(menu, ActionButton.FILTER);
        addAction(menu, ActionButton.SORT_BY);
        addAction(menu, ActionButton.REFRESH);
    }

    @Override
    protected boolean setUpActionsVisibility(Menu menu, final List<Item> items) {
        super.setUpActionsVisibility(menu, items);
        CollectionFolder collectionFolder = this.getCollectionFolder();
        // The total collection count from damCollections is part of what decides which DAM actions
        // show for the selected items.
        ItemActions.setDAMActionsVisibility(SyncClientManager.getClient(), menu, collectionFolder, items, requestContext, serverAvailable, damCollections.getTotalCount());
        return true;
    }

    /**
     * Called when our Options Menu is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item, com.oracle.ccs.mobile.android.ui.actionbar.ActionButton actionButtonEnum) {
        switch (actionButtonEnum) {
            case FILTER:
                // Before the drawer opens, the filter fragment is handed the same options instance
                // this fragment holds, so it shows the current selections.
                final Fragment fragment = getChildFragmentManager().findFragmentByTag(DigitalAssetsListFragment.FILTER_FRAGMENT_TAG);

                if (fragment != null) {
                    mFilterFragment = (DigitalAssetsFilterFragment) fragment;
                    mFilterFragment.setFilterOptions(mFilterOptions);
                }

                // FILTER toggles the drawer: it closes an open drawer, and otherwise hides the
                // keyboard and opens it from the end edge.
                if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
                    mDrawerLayout.closeDrawer(GravityCompat.END);
                } else {
                    getBaseActivity().hideSoftKeyboard(m_searchEditText);
                    mDrawerLayout.openDrawer(GravityCompat.END);
                }
                return true;

            case REFRESH:
                // Refresh fetches the collection list again as well, so the spinner entries and
                // the collection count stay current.
                GetCollectionsTask.getCollections(SyncClientManager.getClient().getServerAccountId());
                super.onOptionsItemSelected(item, actionButtonEnum);

        }

        return super.onOptionsItemSelected(item, actionButtonEnum);
    }

    protected int[] getRowContextMenuIds() {
        return new int[] {R.menu.dam_item_list_context_menu, R.menu.dam_item_list_context_menu_dam_actions };
    }

    protected boolean actionHandled(int actionId, final List<Item> items) {
        // General item actions from the superclass take precedence; DAM-specific handling runs
        // only when the superclass reports the action as not handled.
        final boolean result_handle_general_actions = super.actionHandled(actionId, items);
        if(!result_handle_general_actions) {
            final boolean result;
            if (actionId == R.id.dam_actionbar_id_add_to_collection) {
                result = true;
                // For one item, the collections that already contain it are fetched first. The
                // picker opens later in onCollectionsForItemObtainedEvent. For several items the
                // picker opens at once, seeded with the current collection if there is one.
                if(items.size() == 1) {
                    Item item = items.get(0);
                    GetCollectionsForItemTask.createAndExecute(item);
                }
                else {
                    CollectionPickerDialog dialog = CollectionPickerDialog.createInstance(items, getCollectionFolder() == null ? null : Collections.singletonList(getCollectionFolder()));
                    dialog.setRequestContext(requestContext);
                    dialog.show(getActivity().getSupportFragmentManager(), CollectionPickerDialog.getDialogTag());
                }
            } else {
                // file menu/contextual menu
                result = ItemActions.handleDAMActions(getActivity(), actionId, getCollectionFolder(), items);
            }
            return result;
        }
        else
        {
            return result_handle_general_actions;
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.digital_assets_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        m_searchBarLayout = view.findViewById(R.id.oracle_searchbar);

        m_searchbar = new SearchBar(this, m_searchBarLayout, getBaseActivity().getActionbarColor(), R.string.digital_assets_search_hint, false, true);
        m_searchEditText = m_searchbar.getSearchTextField();

        View searchButton = m_searchbar.getSearchButton();
        // The search button runs the same search as the search bar's own execute callback.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runSearch();
            }
        });

        searchButton.setNextFocusDownId(R.id.athena_id_action_add);

        View fabList = fabHandler.getFAB();
        if(fabList != null)
        {
            fabList.setNextFocusDownId(android.R.id.list);
        }

        getBaseActivity().hideSoftKeyboard(m_searchEditText);

        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        // Locked closed, the filter drawer cannot be swiped open; it opens only through the FILTER
        // action.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        FrameLayout mFilterFrame = (FrameLayout) view.findViewById(R.id.filter_frame);

        final double mWidthPercent;

        // The drawer takes half the screen width when the activity keeps its menu always open, and
        // three quarters otherwise. For example, a 1080-pixel-wide display gives 540 or 810
        // pixels.
        if(this.getBaseActivity().isMenuAlwaysOpen())
            mWidthPercent = 0.5;
        else
            mWidthPercent = 0.75;

        final int newWidth = (int) (getResources().getDisplayMetrics().widthPixels * mWidthPercent);
        final DrawerLayout.LayoutParams mFilerFrameParams = (DrawerLayout.LayoutParams) mFilterFrame.getLayoutParams();
        mFilerFrameParams.width = newWidth;
        mFilterFrame.setLayoutParams(mFilerFrameParams);

        // The first search runs only when an item list manager exists; runSearch itself reads the
        // data manager and the search field.
        if(this.getItemListManager() != null) {
            runSearch();
        }
    }


    public boolean closeDrawer() {
        if (this.mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout.closeDrawer(GravityCompat.END);
            return true;
        }
        return false;
    }

    /**
     * Safe as a cast because onCreateListDataManager always builds a DigitalAssetsListManager.
     */
    private DigitalAssetsListManager getDigitalAssetsListManager() {
        // the data manager is created by onCreateListDataManager as a DigitalAssetsListManager
        return (DigitalAssetsListManager) getDataManager();
    }

    @Override
    public AbstractItemListManager onCreateListDataManager() {
        return new DigitalAssetsListManager(getActivity(), getParentResourceId());
    }

    @Override
    protected Folder getCreateTargetFolder() {
        return new Folder(getAccountId(), "@digitalAssets");
    }

    @Override
    protected ItemListAdapter onCreateItemListAdapter() {
        currentAdapter = super.onCreateItemListAdapter();
        // Every new adapter starts in grid mode, matching getInitialListViewMode. It takes the
        // current collection so that item rows reflect the collection context.
        currentAdapter.setListViewMode(AbstractRecyclerViewAdapter.ListViewMode.GRID);
        currentAdapter.setNoItemsImage(R.drawable.watermark_digital_assets);
        currentAdapter.setNoItemsString(this.getString(R.string.no_digital_assets));
        currentAdapter.setCollectionFolder(this.getCollectionFolder());
        currentAdapter.setListType(ItemListAdapter.ListType.DAM);
        return currentAdapter;
    }

    @Override
    protected AbstractRecyclerViewAdapter.ListViewMode getInitialListViewMode() {
        return AbstractRecyclerViewAdapter.ListViewMode.GRID;
    }

    @Override
    protected boolean canCreateFile() {
        return true;
    }

    @Override
    protected boolean canCreateFolder() {
        return false;
    }

    @Override
    public void onSearchBarExecuteSearch() {
        runSearch();
    }

    @Override
    public void onSearchQueryChanged() {
    }

    @Override
    public void onSearchBarClear() {
        runSearch();
    }

    @Override
    public void onSearchBarHideSoftKeyboard(View searchbarlayout_container) {

    }

    /**
     * The fields are copied into the existing options rather than swapping the reference. This
     * keeps currentCollection and searchString, which the drawer does not edit, and keeps the
     * instance the filter fragment was given.
     */
    public void onFilterOptionsSelected(DigitalAssetsFilterOptions options) {
        this.mFilterOptions.listView = options.listView;

        mFilterOptions.selectedTypes.clear();
        mFilterOptions.selectedTypes.addAll(options.selectedTypes);

        mFilterOptions.selectedStatuses.clear();
        mFilterOptions.selectedStatuses.addAll(options.selectedStatuses);

        mDrawerLayout.closeDrawer(GravityCompat.END);

        // The list/grid choice from the drawer is applied to the layout before the search reruns
        // with the new type and status sets.
        this.updateListLayout(this.mFilterOptions.listView ? AbstractRecyclerViewAdapter.ListViewMode.LIST : AbstractRecyclerViewAdapter.ListViewMode.GRID);
        this.runSearch();
    }

    /**
     * Each item is cast to File, so every item in the list must be a File or the cast throws. The
     * status is set on those same objects, and the cache and adapter are then refreshed so the new
     * status shows without a reload.
     */
    private void updateItemCacheAndRefresh(List<Item> items, ApprovalStatusEnum approvalStatusEnum) {
        final AbstractItemListManager manager = this.getItemListManager();
        List<Item> newItems = new ArrayList<>(items.size());

        ListIterator<Item> iterator = items.listIterator();
        while (iterator.hasNext()) {
            File f = (File)iterator.next();
            f.setApprovalStatus(approvalStatusEnum);
            newItems.add(f);
        }
        manager.updateCache(newItems);
        this.getListAdapter().notifyDataSetChanged();
    }

    private void runSearch() {

        //Hide the searchbar keyboard while search is running
        getBaseActivity().hideSoftKeyboard(m_searchEditText);

        DigitalAssetsListManager listManager = getDigitalAssetsListManager();
        // With no collection selected, the collection id is set to null, which widens the search
        // back out from a single collection.
        if(this.mFilterOptions.currentCollection != null) {
            listManager.setCollectionId(this.mFilterOptions.currentCollection.getId());
        }
        else {
            listManager.setCollectionId(null);
        }
        // A null editor text is stored as an empty keyword, so searchString is never null when it
        // reaches the manager.
        if (m_searchEditText.getText() != null)
        {
            String searchText = m_searchEditText.getText().toString();
            this.mFilterOptions.searchString = searchText;
        }
        else
        {
            this.mFilterOptions.searchString = "";
        }


        listManager.setKeyword(this.mFilterOptions.searchString);
        listManager.setDocTypes(mFilterOptions.selectedTypes);
        listManager.setStatuses(mFilterOptions.selectedStatuses);
        // clear comes last, after keyword, types, statuses and collection are all set, so the
        // manager holds the complete new criteria when its contents are cleared.
        listManager.clear();
    }

    public List<ListViewFilter> getFilters() {
        // Filter ids start at 1 and follow the order of damCollections. For example, six
        // collections give ids 1 to 4 for the first four and id 5 for "more"; four collections
        // give ids 1 to 4 with no "more" entry. An empty collection list gives an empty filter
        // list.
        List<ListViewFilter> list = new ArrayList<ListViewFilter>(damCollections.getItems().size());
        if(damCollections.getItems().size() > 0) {
            list = new ArrayList<>(damCollections.getItems().size());

            int index = 1;

            List<Item> collectionItems =  damCollections.getItems();
            for (Item collection : collectionItems) {
                list.add(new ListViewFilter(index++, collection.getName(), null));

                //Limit to 4 collections to be displayed
                if (index == MORE_COLLECTIONS_INDEX)
                    break;
            }

            // Should show more collections only if there are five or more collections
            if(collectionItems.size() >=5) {
                // With exactly five collections, the fifth is reached only through this "more"
                // entry and its picker dialog.
                list.add(new ListViewFilter(index++, this.getString(R.string.digital_assets_more_collections), null));
            }
        }

        return list;
    }

    @Override
    public boolean handleFilterChanged(int filterType) {

        // Filter ids of zero or less mean all collections, which clears the collection selection.
        if (filterType > 0)
        {
            if (filterType == MORE_COLLECTIONS_INDEX) {
                // The picker dialog opens only when the user picked "more" themselves. Otherwise
                // the current collection is reapplied, which keeps its subtitle and search in
                // place without opening a dialog.
                if(mDamFragmentListener.isUserInteracting()) {
                    CollectionPickerDialog dialog = CollectionPickerDialog.createInstance(this.getCollectionId());
                    dialog.setRequestContext(requestContext);
                    dialog.show(getActivity().getSupportFragmentManager(), CollectionPickerDialog.getDialogTag());
                }
                else {
                    this.onCollectionSelected(mFilterOptions.currentCollection);
                }
            }
            else {
                // Filter id n maps to the collection at position n - 1, the same order getFilters
                // used. For example, id 2 selects the second collection.
                CollectionFolder collectionFolder = (CollectionFolder) damCollections.getItems().get(filterType - 1);
                this.onCollectionSelected(collectionFolder);
            }
        }
        else
        {
            this.onCollectionSelected(null);
        }
        return true;
    }

    public void onCollectionSelected(CollectionFolder currentCollection) {
        if (currentCollection != null) {
            List<Item> collectionItems =  damCollections.getItems();
            int valuesToBeDisplayed;
            // At most MORE_COLLECTIONS_INDEX collections are compared. With three collections all
            // three are checked; with ten only the first five are.
            if(MORE_COLLECTIONS_INDEX >= collectionItems.size() )
                valuesToBeDisplayed=collectionItems.size();
            else
                valuesToBeDisplayed=MORE_COLLECTIONS_INDEX; //number of collections to be displayed
            // Select the action bar filter entry matching the current collection, if it is one of the displayed ones
            for(int i=0; i<valuesToBeDisplayed; i++)
            {
                if(collectionItems.get(i).getId().equals(currentCollection.getId())) {
                    // Spinner position i + 1 matches filter id i + 1 from getFilters, because
                    // position 0 belongs to the all-collections entry.
                    this.getBaseActivity().m_filterAdapter.setSelectedItemPosition(i + 1);
                }
            }

            String title = currentCollection.getName();
            // The spinner may have no selected view yet. In that case the subtitle update is
            // skipped, but the selection and search below still happen.
            View selectedView = this.getBaseActivity().m_filterSpinner.getSelectedView();

            if(selectedView != null) {
                TextView subtitle = (TextView) selectedView.findViewById(R.id.actionbar_spinner_subtitle);
                subtitle.setText(title);
            }
        }
        else {
            View selectedView = this.getBaseActivity().m_filterSpinner.getSelectedView();
            if(selectedView != null) {
                TextView subtitle = (TextView) selectedView.findViewById(R.id.actionbar_spinner_subtitle);
                subtitle.setText(this.getString(R.string.digital_assets_all_collections));
            }
        }
        // The chosen collection is stored in the filter options and passed to the adapter before
        // searching. runSearch reads the collection id from these options.
        this.mFilterOptions.currentCollection = currentCollection;
        this.currentAdapter.setCollectionFolder(currentCollection);
        this.runSearch();

    }

    public void onCollectionSelectedForItems(CollectionFolder collectionFolder, List<Item> items) {
        ItemActions.handleAddItemToCollection(collectionFolder, items);
    }

    @Override
    protected String getCollectionId() {
        return this.mFilterOptions.currentCollection != null ? this.mFilterOptions.currentCollection.getId() : null;
    }

    @Override
    public CollectionFolder getCollectionFolder() {
        // Returns null both when the filter options have not been created yet and when no
        // collection is selected.
        return this.mFilterOptions != null && this.mFilterOptions.currentCollection != null ? this.mFilterOptions.currentCollection : null;
    }

    protected int[] getActionModeMenuIds() {
        return new int[]{R.menu.dam_item_list_long_click_menu};
    }

    @Override
    protected IndexingStatusMonitor getIndexingStatusMonitor() {
        // Each monitor's id is recorded before it is returned, so its later
        // IndexStatusObtainedEvent can be recognised.
        IndexingStatusMonitor monitor = new IndexingStatusMonitor();
        monitorIds.add(monitor.getId());
        return monitor;
    }

    private final class GeneralEventHandler {

        @Subscribe
        public void onCollectionsRetrieved(CollectionsRetrievedEvent event) {

            // Replacing damCollections here feeds getFilters, handleFilterChanged and action
            // visibility. The stored "@collections" item list is then invalidated so lists of
            // collections pick up the fresh data.
            damCollections = event.collections;

            mDamFragmentListener.onCollectionsFetched();
            ItemListManagersAdministrator.invalidateItemList(new ResourceId(getAccountId(), "@collections"));
        }

        @Subscribe
        public void onIndexStatusObtained(IndexStatusObtainedEvent event) {
            // Removing the id means each monitor's result is handled at most once. Events from
            // monitors this fragment did not create are ignored.
            if (monitorIds.contains(event.monitorID)) {
                monitorIds.remove(event.monitorID);
                // The search reruns if any file has been indexed, even when the status check below
                // reports a timeout or an error.
                if (event.result.indexedFiles.size() > 0) {
                    runSearch();
                }

                if (event.result.indexingStatusEnum != GetFilesIndexingStatusTask.IndexingStatusEnum.Successful) {
                    int iErrorId;
                    String debugMessage;
                    // A timeout gets its own message; every other unsuccessful status shares the
                    // general error message. The log line records how many files were indexed and
                    // how many were not.
                    if (event.result.indexingStatusEnum == GetFilesIndexingStatusTask.IndexingStatusEnum.TimedOut) {
                        iErrorId = R.string.get_indexing_state_timeout;
                        debugMessage = "A timeout occurred while getting file(s) indexing state";
                    } else {
                        iErrorId = R.string.get_indexing_state_error;
                        debugMessage = "An error occurred while getting file(s) indexing state";
                    }

                    Toast.makeText(getActivity(), iErrorId, Toast.LENGTH_LONG).show();

                    LOGGER.log(Level.FINE, debugMessage + " : " + event.result.indexedFiles.size() + " files have been indexed, " + event.result.unIndexedFiles.size() + " files have not yet been indexed");
                }
            }
        }

        @Subscribe
        public void onItemsSubmittedForApprovalEvent(AssetsSubmittedForApprovalEvent event) {
            updateItemCacheAndRefresh(event.items, ApprovalStatusEnum.Pending);
        }

        @Subscribe
        public void onItemsRejectedEvent(AssetRejectedEvent event) {
            updateItemCacheAndRefresh(event.items, ApprovalStatusEnum.Rejected);
        }

        @Subscribe
        public void onItemItemsApprovedEvent(AssetApprovedEvent event) {
            updateItemCacheAndRefresh(event.items, ApprovalStatusEnum.Approved);
        }

        @Subscribe
        public void onItemsRemovedFromCollectionEvent(ItemsRemovedFromCollectionEvent event) {
            // The search reruns only when items leave the collection currently shown; removals
            // from other collections leave the list as it is.
            if(event.collection.equals(getCollectionFolder())) {
                runSearch();
            }
        }

        @Subscribe
        public void onCollectionsForItemObtainedEvent(CollectionsForItemObtainedEvent event) {
            // Second half of single-item "add to collection": the collections fetched for the item
            // are passed to the picker together with the item itself.
            CollectionPickerDialog dialog = CollectionPickerDialog.createInstance(Collections.singletonList(event.item), event.collections);
            dialog.setRequestContext(requestContext);
            dialog.show(getActivity().getSupportFragmentManager(), CollectionPickerDialog.getDialogTag());
        }
    }

}
