/*
 * Shows approval items from an approvals list manager as grid tiles. Each tile is an
 * ApprovalsViewHolderGrid that shares one ContentItemHandler and one thumbnail downloader, and
 * receives the tile width and the manualRefresh flag. The handler calls back with an index so that
 * only that tile is redrawn. The empty-list text depends on whether the manager has run its fetch
 * yet.
 */
package com.oracle.ccs.documents.android.ar.approvals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.ar.AbstractARAdapter;
import com.oracle.ccs.documents.android.ar.AbstractARDataManager;
import com.oracle.ccs.documents.android.item.contentitem.ContentItemHandler;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewAdapter;
import com.oracle.ccs.documents.android.ui.lists.AbstractViewHolderRecyclerView;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;

public class ApprovalsListAdapter extends AbstractARAdapter {
    protected boolean manualRefresh;
    protected ContentItemHandler contentItemHandler;
    protected int tileWidth;
    private final ApprovalsThumbnailDownloader thumbnailDownloader;

    public ApprovalsListAdapter(Context context, AbstractARDataManager dataManager, AbstractViewHolderRecyclerView.ClickListener clickListener) {
        super(context, dataManager, clickListener);
        manualRefresh = false;
        setListViewMode(AbstractRecyclerViewAdapter.ListViewMode.GRID);
        this.setNoItemsImage(R.drawable.boilerplate_approvals);
        this.setNoItemsString(context.getString(R.string.ar_approvals_boilerplate_no_approvals));
        this.setDisplayInfo(true);

        contentItemHandler = new ContentItemHandler(context, new ContentItemHandler.ListCallback() {
            @Override
            public void refreshUI(int index) {
                // Redraws only the tile at the index the handler reports, not the whole grid.
                notifyItemChanged(index);
            }
        });

        thumbnailDownloader = new ApprovalsThumbnailDownloader(context);
    }

    public void clearCachedData() {
        contentItemHandler.clearCachedData();
        // Once set, this flag is passed to every later tile bind in populateViewHolder.
        manualRefresh = true;
    }

    public void setTileWidth(int width) {
        tileWidth = width;
    }

    @Override
    public String getNoItemsString() {
        // Assumes the data manager is an ApprovalsListManager. Until its task has run, an empty
        // list shows the "getting approvals" message instead of the no-approvals text.
        boolean hasRunTask = ((ApprovalsListManager) getRecyclerViewDataManager()).hasRunTask();
        return !hasRunTask ? context.getString(R.string.ar_approvals_boilerplate_getting_approvals) : super.getNoItemsString();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // 1 is the list row type, 2 the grid tile type
        switch (viewType) {

            case VIEW_TYPE_LIST_OBJECT:
                holder = getListViewHolder(parent);
                break;
            case VIEW_TYPE_GRID_OBJECT:
                holder = getGridItemViewHolder(parent);
                break;
            default:
                // View types other than the list and grid object types, such as those of the base
                // adapter, are created by the superclass.
                holder = super.onCreateViewHolder(parent, viewType);
        }

        return holder;
    }

    protected RecyclerView.ViewHolder getGridItemViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(getGridLayoutResourceId(), parent, false);

        // The tile width is read when the holder is created, so setTileWidth must be called before
        // holders are built for the width to apply.
        return new ApprovalsViewHolderGrid(v, true, viewHolderClickListener, contentItemHandler, tileWidth);
    }

    @Override
    public void populateViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        // Items come from the data manager as CaasItem objects. The selection state and the
        // current manualRefresh value go to the tile on each bind.
        CaasItem item = (CaasItem) getItem(position);
        ((ApprovalsViewHolderGrid) holder).setAsset(this, thumbnailDownloader, item, isSelected(position), manualRefresh);
    }

    @Override
    protected int getGridLayoutResourceId() {
        return R.layout.docs_item_list_row_approvals_grid;
    }

    @Override
    protected int getSpecificViewType(int itemPosition) {
        // Every item uses the grid tile type, VIEW_TYPE_GRID_OBJECT in onCreateViewHolder.
        return VIEW_TYPE_GRID_OBJECT;
    }
}
