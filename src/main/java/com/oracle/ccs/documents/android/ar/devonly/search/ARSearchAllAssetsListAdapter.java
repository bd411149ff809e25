/*
 * Shows asset search results as grid tiles in a RecyclerView. The adapter inflates the grid row
 * layout and builds a view holder with the shared ContentItemHandler and the current tile width.
 * When a row is bound, it casts the item at that position to Asset and passes it to the holder
 * with its selection state. The handler's list callback calls notifyItemChanged for a position, so
 * only that row is redrawn when the handler asks for a refresh.
 */
package com.oracle.ccs.documents.android.ar.devonly.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.item.AbstractItemListManager;
import com.oracle.ccs.documents.android.item.ItemListAdapter;
import com.oracle.ccs.documents.android.item.contentitem.ContentItemHandler;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewAdapter;
import com.oracle.ccs.documents.android.ui.lists.AbstractViewHolderRecyclerView;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.Asset;

public class ARSearchAllAssetsListAdapter extends ItemListAdapter {

    /**
     * One handler is created per adapter and shared by every holder it builds, so all content item
     * previews report refreshes back through this adapter.
     */
    private ContentItemHandler contentItemHandler;
    /**
     * Starts at zero; the holder resizes its card only when this is positive, and only in its
     * constructor, so it must be set before holders are created.
     */
    private int tileWidth;

    public ARSearchAllAssetsListAdapter(Context context,
                                        AbstractItemListManager itemListManager,
                                        RequestContext itemRequestContext,
                                        AbstractViewHolderRecyclerView.ClickListener viewHolderClickListener,
                                        boolean includeFABRow,
                                        AbstractRecyclerViewAdapter.ThumbnailsForWhichFiles thumbnails) {
        super(context, itemListManager, itemRequestContext, viewHolderClickListener, includeFABRow, thumbnails);
        // The callback maps a handler refresh of an asset position to a single-row rebind instead
        // of a full list refresh.
        contentItemHandler = new ContentItemHandler(context, new ContentItemHandler.ListCallback() {
            @Override
            public void refreshUI(int position) {
                ARSearchAllAssetsListAdapter.this.notifyItemChanged(position);
            }
        });

    }

    public void setTileWidth(int tileWidth) {
        this.tileWidth = tileWidth;
    }

    @Override
    protected RecyclerView.ViewHolder getGridItemViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(getGridLayoutResourceId(), parent, false);
        // Always builds the holder in checkable mode and hands it the width as it stands now;
        // holders created earlier keep their old width.
        return new ARSearchAllAssetsViewHolderGrid(itemView, true, viewHolderClickListener, contentItemHandler, tileWidth);
    }

    @Override
    protected int getGridLayoutResourceId() {
        return R.layout.ar_search_all_assets_list_row_grid;
    }

    @Override
    public void populateViewHolder(RecyclerView.ViewHolder viewHolder, int position, int viewType) {
        // Assumes every item is an Asset and every holder is the grid holder; any other type fails
        // with a ClassCastException.
        Asset file = (Asset) getItem(position);
        ((ARSearchAllAssetsViewHolderGrid) viewHolder).setAsset(file, this, isSelected(position), position);
    }

}
