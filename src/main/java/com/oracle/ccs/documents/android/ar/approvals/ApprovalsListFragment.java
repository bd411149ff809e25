/*
 * Shows the content items that are in review as a grid of tiles, with the column count and tile
 * width worked out from the screen width. ApprovalsListManager loads the pages, and
 * ApprovalsListAdapter draws them using the tile width this class hands it. Two counters start
 * from the stored approvals count. A total-count event replaces the live counter, and each asset
 * action event moves it up or down by one. The stored count is written back when the counters
 * differ and again in onDestroy. A single click opens a revision preview, and a long click starts
 * an action mode whose approve, reject and submit entries depend on the statuses of the selected
 * items.
 */
package com.oracle.ccs.documents.android.ar.approvals;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.oracle.ccs.documents.android.AbstractAssetActionEvent;
import com.oracle.ccs.documents.android.AbstractRecyclerViewActionModeHandler;
import com.oracle.ccs.documents.android.AbstractRecyclerViewDataManagerFragment;
import com.oracle.ccs.documents.android.AssetsSubmittedForApprovalEvent;
import com.oracle.ccs.documents.android.CAASAssetActions;
import com.oracle.ccs.documents.android.CustomGridLayoutManager;
import com.oracle.ccs.documents.android.DocsBaseActivity;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.application.DocsIntentGenerator;
import com.oracle.ccs.documents.android.dashboard.DashboardFragment;
import com.oracle.ccs.documents.android.dashboard.ItemOffsetDecoration;
import com.oracle.ccs.documents.android.log.ConsoleCrashLog;
import com.oracle.ccs.documents.android.ui.lists.AbstractDataManager;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewAdapter;
import com.oracle.ccs.documents.android.ui.lists.AbstractSelectableRecyclerViewAdapter;
import com.oracle.ccs.documents.android.ui.lists.IActionButtonClickListener;
import com.oracle.ccs.documents.android.util.MenuUtil;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.cache.BasePreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.application.preferences.InternalPreference;
import com.oracle.ccs.mobile.android.conversation.ChatHelper;
import com.oracle.ccs.mobile.android.device.DeviceUtil;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.item.ApprovalStatus;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.data.Feature;
import oracle.webcenter.sync.rest.OrderByParam;

import org.apache.commons.lang3.StringUtils;

public class ApprovalsListFragment extends AbstractRecyclerViewDataManagerFragment {

    protected AbstractRecyclerViewAdapter approvalsListAdapter;
    /**
     * Set once in onCreate; it decides which version string showAssetFromCAASApprovalsListing
     * sends to the preview.
     */
    boolean                               useNewVersionFormat;
    /**
     * Zero means no width has been computed yet, and onCreateItemListAdapter only passes a
     * positive value to the adapter.
     */
    protected int                         tileWidth = 0;
    private int                           gridMargin = 0;

    /**
     * dbAssetsCount is the value last written to the stored approvals count, and newAssetsCount is
     * the live count; both stay -1 until onCreate copies the stored value into them.
     */
    private int dbAssetsCount = -1;
    private int newAssetsCount = -1;

    @Override
    public String getListGridViewPreferenceId()
    {
        return InternalPreference.DISPLAYING_LISTS_AS_GRID_PREFERENCE.getId();
    }

    @Override
    protected void initGridLayoutManager()
    {
        // getDeviceWidth returns 0 whenever the display lookup throws, and that zero selects the
        // fixed-column fallback.
        int deviceWidth = getDeviceWidth();
        if (deviceWidth == 0) {
            //the device's width could not be computed, so fall back to fixed column counts
            defaultNumColumnsAndSpacing();
            return;
        }
        // getDimension gives pixels as a float, and the cast drops the fraction.
        int minTileWidth = (int) getContext().getResources().getDimension(R.dimen.approvals_tile_width_min);
        int maxTileWidth = (int) getContext().getResources().getDimension(R.dimen.approvals_tile_width_max);
        int grid_spacing = (int) getContext().getResources().getDimension(R.dimen.approvals_grid_spacing);
        //values calculated below assume that at every end of the grid there is room for an additional grid_spacing
        minTileWidth += (2 * grid_spacing);
        maxTileWidth += (2 * grid_spacing);

        // Integer division gives how many padded slots fit once both outer spacings are removed.
        // For example, with a width of 1080, a minimum tile of 300 and spacing of 10, the slot is
        // 320 and (1080 - 20) / 320 gives 3 columns.
        int col_count = Math.max(1, (deviceWidth - (2 * grid_spacing)) / minTileWidth);
        int space;
        // This is the width left over after the columns and both outer spacings; in the example it
        // is 1080 - (960 + 20) = 100.
        space = deviceWidth - ((col_count * minTileWidth) + (2 * grid_spacing));
        // The column count is at least 1 even when the screen is narrower than one slot plus both
        // edges. The leftover is then negative, so the single tile shrinks to fit.
        try {
            // The leftover is split per column, giving 100 / 3 = 33 in the example.
            space = space / col_count;
        } catch (ArithmeticException e) {
            ConsoleCrashLog.log("ApprovalsFragment error computing space:" + space + "," + col_count);
        }

        // The stretched tile is the unpadded minimum plus its share of the leftover: 320 - 20 + 33
        // = 333.
        int cal_cellWidth = minTileWidth - (2 * grid_spacing) + space;
        int edgeSpace;

        // If the stretched tile is still under the unpadded maximum, it is used as it is and the
        // grid spacing is kept. For example, 333 is under a maximum of 400 (a padded 420), so the
        // tile is 333 and the margin and edge spacing are both 10.
        if (cal_cellWidth < maxTileWidth - (2 * grid_spacing)) {
            this.tileWidth = cal_cellWidth;
            this.gridMargin = grid_spacing;
            edgeSpace = grid_spacing;
        } else {
            // Otherwise the tile is held at the maximum and the extra width goes into margins.
            this.tileWidth = maxTileWidth - (2 * grid_spacing);
            // For example, a width of 1600 with a minimum of 300, a maximum of 350 and spacing of
            // 10 gives 4 columns and a stretched tile of 375. The tile is held at 350, and this
            // leftover is 1600 - (4 * 370 + 20) = 100.
            space = deviceWidth - ((col_count * maxTileWidth) + (2 * grid_spacing));
            // The leftover is shared by two margins per column plus two outer ones, so 100 / 10 =
            // 10. The edge spacing then becomes 10 + 10 = 20.
            this.gridMargin = space / ((col_count * 2) + 2);
            edgeSpace = gridMargin + grid_spacing;
        }
        setGridColumnsAndSpacing(col_count, grid_spacing, edgeSpace, tileWidth, gridMargin);
    }

    private void defaultNumColumnsAndSpacing()
    {
        boolean isTablet = DeviceUtil.isTabletBySize();
        int orientation = getResources().getConfiguration().orientation;
        boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE == orientation;

        int col_count;
        if (isTablet) {
            // Column counts are fixed: 3 or 2 on a tablet and 2 or 1 on a phone, depending on
            // landscape. tileWidth is not set here, so the adapter gets no tile width from this
            // path.
            col_count = (isLandscape) ? 3 : 2;
        } else {
            // Don't check dpi, just orientation: 2 columns in landscape, 1 in portrait
            col_count = (isLandscape) ? 2 : 1;
        }
        gridLayoutManager = new CustomGridLayoutManager(getActivity(), col_count, LinearLayoutManager.VERTICAL, listView);
        ItemOffsetDecoration gridSpacing = new ItemOffsetDecoration(getContext(), R.dimen.approvals_grid_spacing);
        // The decoration is built from the spacing resource. Unlike setGridColumnsAndSpacing, this
        // path removes no earlier decorations and sets no list padding.
        listView.addItemDecoration(gridSpacing);
    }

    private void setGridColumnsAndSpacing(int colCount, int itemSpace, int edgeSpace, int cellWidth, int padding)
    {
        gridLayoutManager = new CustomGridLayoutManager(getActivity(), colCount, LinearLayoutManager.VERTICAL, listView);
        // The margin becomes side padding on the list. With clipToPadding off, tiles still draw
        // into the padded area while scrolling.
        if (padding > 0) {
            //we are setting the padding on the listview itself here
            listView.setClipToPadding(false);
            listView.setPadding(padding, 0, padding, 0);
        }

        //remove previously set item decorations
        int itemDecorations = listView.getItemDecorationCount();
        if (itemDecorations > 0) {
            for (int i = 0; i < itemDecorations; i++) {
                listView.removeItemDecoration(listView.getItemDecorationAt(i));
            }
        }
        ItemOffsetDecoration gridSpacing = new ItemOffsetDecoration(itemSpace, edgeSpace);
        listView.addItemDecoration(gridSpacing);
        // The adapter may not exist yet when the grid is laid out; onCreateItemListAdapter covers
        // that order by reading the stored tileWidth.
        if (approvalsListAdapter != null) {
            ((ApprovalsListAdapter) approvalsListAdapter).setTileWidth(cellWidth);
        }
    }

    private int getDeviceWidth()
    {
        int calculated_width = 0;
        DisplayMetrics dm = new DisplayMetrics();
        try {
            // The width comes from the default display's metrics, not from the fragment's own
            // view. Any exception here leaves the result at 0.
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(dm);
            calculated_width = dm.widthPixels;
        } catch (Exception ex) {
            s_logger.log(Level.SEVERE, "Unable to determine the screen size of this device; defaulting number of columns", ex);
        }
        return calculated_width;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both counters start equal, so updateApprovalsCountInDB writes only after a later change.
        dbAssetsCount = newAssetsCount = CloudDocumentsApplication.getApprovalsCount();
        scopedBus.register(new GeneralEventHandler());
        // The instance is kept across configuration changes, so the counters and the computed tile
        // width survive a rotation.
        setRetainInstance(true);

        // The list is sorted by modification time, newest first.
        setSort(OrderByParam.valueOf("modifiedTime:desc"));
        useNewVersionFormat = SyncClientManager.supportsFeature(Feature.ASSETS_DOCS_GUIDS_OR_CAAS_GUIDS_WITH_NEW_VERSION_FORMAT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        listViewLoadingProgressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);  //initially, the listview is not visible because we don't yet know whether there are any approvals
    }

    public void onDestroy()
    {
        super.onDestroy();
        // Pending loads are ended before the live count is stored. Unlike
        // updateApprovalsCountInDB, this write happens even when the count is unchanged.
        this.getDataManager().endAnyExecutingTasks();
        CloudDocumentsApplication.setApprovalsCount(newAssetsCount);
    }

    @Override
    protected void addActionBarActions(Menu menu) {
        addAction(menu, ActionButton.REFRESH);
    }

    @Override
    protected void refreshListActivity(boolean forceRefresh)
    {
        listDataManager.refresh(forceRefresh);
    }

    @Override
    protected void forceRefreshListActivity() {
        // The adapter's cached data is dropped before the base class reloads, so the forced
        // refresh does not show stale adapter data.
        if (approvalsListAdapter != null) {
            ((ApprovalsListAdapter) approvalsListAdapter).clearCachedData();
        }
        super.forceRefreshListActivity();
    }

    protected int getActionBarTitleResourceId() {
        return R.string.titlebar_ar_approvals;
    }

    @Override
    public AbstractDataManager onCreateListDataManager()
    {
        return new ApprovalsListManager(getActivity());
    }

    protected int getLayoutResourceId() {
        return R.layout.docs_generic_list;
    }

    protected AbstractRecyclerViewAdapter onCreateItemListAdapter()
    {
        // The cast relies on onCreateListDataManager returning an ApprovalsListManager.
        approvalsListAdapter = new ApprovalsListAdapter(getActivity(), (ApprovalsListManager) getDataManager(),
                clickListener);
        if (tileWidth > 0) {
            ((ApprovalsListAdapter) approvalsListAdapter).setTileWidth(this.tileWidth);
        }
        return approvalsListAdapter;
    }

    protected AbstractRecyclerViewAdapter.ListViewMode getInitialListViewMode() {
        return AbstractRecyclerViewAdapter.ListViewMode.GRID;
    }

    protected boolean supportsPaginatedPreview()
    {
        // Paginated preview is on or off according to an advanced application preference.
        return ((BasePreferencesCache) ApplicationPreferencesCache.instanceOf()).getBoolean(
                ApplicationPreference.ADVANCED_PREFERENCE_APPROVALS_SUPPORT_PAGINATED_PREVIEW);
    }

    @Override
    protected void createMoreButtonClickListener()
    {
        moreButtonClickListener = new IActionButtonClickListener() {

            @Override
            public void onActionButtonClicked(View actionButtonView, int clickedIndex) {
                // The position is recorded so that onMenuItemClick can later find the same row.
                // The action is run on that one item's id only.
                m_lastSelectedPosition = clickedIndex;
                CaasItem item = (CaasItem) approvalsListAdapter.getItem(clickedIndex);
                CAASAssetActions.handleARActionsCAAS(getActivity(), actionButtonView.getId(), Collections.singletonList(item.getId()), false);
            }
        };
    }

    private void updateApprovalsCountInDB()
    {
        // The stored count is written only when the live count differs from the last value
        // written.
        if (dbAssetsCount != newAssetsCount) {
            CloudDocumentsApplication.setApprovalsCount(newAssetsCount);
            dbAssetsCount = newAssetsCount;
        }
    }

    @Override
    protected void showRowContextMenu(PopupMenu popupMenu, Menu contextMenu, int position)
    {
        //intentional no-op as this class uses Long-Click handler to show the menu
    }

    @Override
    protected AbstractRecyclerViewActionModeHandler getActionModeCallback(Context context, int[] menuIds)
    {
        // The menuIds argument is not used; the menus always come from getActionModeMenuIds.
        return new ApprovalsLongClickCallback((DocsBaseActivity) getActivity(), getActionModeMenuIds());
    }

    protected int[] getActionModeMenuIds() {
        return new int[] { R.menu.approvals_long_click_menu };
    }

    public boolean onMenuItemClick(MenuItem item)
    {
        // m_lastSelectedPosition is the row last recorded by the more-button listener, so this
        // acts on that row.
        Object row_data = getListAdapter().getItem(m_lastSelectedPosition);
        return handleAction(item.getItemId(), row_data);
    }

    protected boolean handleAction(int menu_id, Object row_data)
    {
        // Each row is expected to be a ContentManagementObject, and its id is the only thing
        // passed to the action.
        ContentManagementObject cmo = (ContentManagementObject) row_data;
        String item_id = cmo.getId();
        return CAASAssetActions.handleARActionsCAAS(getActivity(), menu_id, Collections.singletonList(item_id), false);
    }

    @Override
    public boolean pauseEvents() {
        return false;
    }

    public void onRowSingleClicked(int position)
    {
        Object item = getListAdapter().getItem(position);
        // A null item at this position is ignored, so no preview starts.
        if (item != null) {
            showAssetFromCAASApprovalsListing((CaasItem) item);
        }
    }

    private void showAssetFromCAASApprovalsListing(CaasItem item)
    {
        // When the feature is supported, the item's version string is used. Otherwise the current
        // version is used, with the chat helper's default when it is missing.
        String versionNum = useNewVersionFormat ? item.getVersion() : item.getCurrentVersionAsString(ChatHelper.DEFAULT_VERSION_IF_MISSING);
        Intent intent = DocsIntentGenerator.buildCAASRevisionPreviewIntent(getActivity(), item.getId(), versionNum, null, null);
        getActivity().startActivity(intent);
    }

    private void refreshItemInList(AbstractAssetActionEvent event)
    {
        // Submitting for approval adds one to the live count, and every other asset action
        // subtracts one. The count is not stored here; that waits for the next total-count event
        // or onDestroy.
        if (event instanceof AssetsSubmittedForApprovalEvent) {
            newAssetsCount++;
        } else {
            newAssetsCount--;
        }
        ApprovalsListManager dataMgr = (ApprovalsListManager) getDataManager();
        // Every loaded item is checked against every id in the event, and each match takes the
        // event's approval status name. Items not yet loaded are left as they are.
        for (int i = 0; i <= dataMgr.size() - 1; i++) {
            CaasItem item = dataMgr.get(i);
            for (String assetId : event.contentItemIds) {
                if (StringUtils.equals(item.getId(), assetId)) {
                    item.setStatus(event.getCAASApprovalStatus().getName());
                }
            }
        }
        getListAdapter().notifyDataSetChanged();
    }

    private final class GeneralEventHandler {

        @Subscribe
        public void onTotalNumApprovalsEventObtained(ApprovalsTotalNumApprovalsEvent event)
        {
            // The server total replaces whatever the increments and decrements had built up.
            newAssetsCount = event.totalNumOfApprovalAssets;

            DashboardFragment.log("TotalNumApprovals event:" + newAssetsCount);
            updateApprovalsCountInDB();

            // Only a total of zero changes the view here. Any other total leaves the list and the
            // refresh indicator unchanged.
            if (newAssetsCount == 0) {
                //zero approvals: show the empty-list message and stop the refresh indicator
                getListAdapter().setNoItemsString(R.string.ar_approvals_boilerplate_no_approvals);
                getListAdapter().notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Subscribe
        public void onAbstractAssetActionEvent(AbstractAssetActionEvent event)
        {
            refreshItemInList(event);
        }

    }

    /**
     * ActionMode callback to handle Long Click Menu Actions for the listitem.
     *
     */
    private class ApprovalsLongClickCallback extends AbstractRecyclerViewActionModeHandler {

        ApprovalsLongClickCallback(DocsBaseActivity docsBaseActivity, int[] actionModeMenuId)
        {
            super(docsBaseActivity, actionModeMenuId);
        }

        protected AbstractSelectableRecyclerViewAdapter getRecyclerViewAdapter()
        {
            return getListAdapter();
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            boolean hasInReview = false;
            boolean hasApproved = false;
            boolean hasRejected = false;
            // The flags record which of the three statuses appear among the checked items. Any
            // other status sets no flag.
            List objects = getCheckedObjects();

            for (Object obj : objects) {
                CaasItem caasItem = (CaasItem) obj;
                if (caasItem.getApprovalStatus() == ApprovalStatus.InReview) {
                    hasInReview = true;
                } else if (caasItem.getApprovalStatus() == ApprovalStatus.Approved) {
                    hasApproved = true;
                } else if (caasItem.getApprovalStatus() == ApprovalStatus.Rejected) {
                    hasRejected = true;
                }
                // The scan stops once all three statuses have been seen, because no later item can
                // change the result.
                if (hasInReview && hasApproved && hasRejected) {
                    break;
                }
            }

            // Submit is shown only when nothing is in review and at least one item is approved or
            // rejected. Approve and reject are shown only when something is in review and nothing
            // is approved or rejected. For example, one in-review item plus one approved item
            // shows none of the three.
            MenuUtil.setVisible(menu, R.id.ar_actionbar_id_submit_for_approval, (!hasInReview) && (hasApproved || hasRejected));
            MenuUtil.setVisible(menu, R.id.ar_actionbar_id_approve, hasInReview && (!hasApproved) && (!hasRejected));
            MenuUtil.setVisible(menu, R.id.ar_actionbar_id_reject, hasInReview && (!hasApproved) && (!hasRejected));
            return true;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {

            List checkedObjects = this.getCheckedObjects();
            // The checks cover a null list or a null first element; in either case the action is
            // not handled.
            if (checkedObjects == null || checkedObjects.get(0) == null) {
                return false; //no checked objects to act on
            } else {
                List<String> assetIds = CAASAssetActions.getCAASAssetIds(checkedObjects);

                boolean handled = CAASAssetActions.handleARActionsCAAS(getActivity(), item.getItemId(), assetIds, false);
                if (handled) {
                    // The action mode closes only when the action was handled; otherwise it stays
                    // open with the same selection.
                    mode.finish();
                }
                return handled;
            }
        }
    }
}
