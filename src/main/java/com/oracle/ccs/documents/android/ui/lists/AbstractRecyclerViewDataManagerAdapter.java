package com.oracle.ccs.documents.android.ui.lists;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import androidx.recyclerview.widget.RecyclerView;

import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Shows an AbstractDataManager's items as RecyclerView rows. While the fetch is not done, one
 * loading row follows the items. When includeFABRow is set and there is any row at all, a FAB row
 * comes last.
 */
public abstract class AbstractRecyclerViewDataManagerAdapter extends AbstractRecyclerViewAdapter {

    /**
     * Row view type for regular List object in RecyclerView.   
     */
    protected static final int VIEW_TYPE_LIST_OBJECT = 1;
    /**
     * Row view type for regular Grid object in RecyclerView.
     */
    protected static final int VIEW_TYPE_GRID_OBJECT = 2;
    
    /**
     * The constructor does not attach adapterItemListObserver to this manager. That happens in
     * setRecyclerViewDataManager or on the first registerDataSetObserver call.
     */
    protected AbstractDataManager recyclerViewDataManager;
    protected final LayoutInflater layoutInflater;
    protected boolean includeFABRow;
    /**
     * Counts the RecyclerView observers. The data-manager listener is attached when the count goes
     * from 0 to 1 and detached when it returns to 0.
     */
    private int countObservers = 0;
    /** Set when the data manager reports an invalidation, cleared on the next change. */
    private boolean isErrorCase = false;

    public boolean isErrorCase() {
        return isErrorCase;
    }

    /**
     * Listens to changes in the recyclerViewDataManager.
     */
    protected final DataSetObserver adapterItemListObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            isErrorCase = false;
            AbstractRecyclerViewDataManagerAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            isErrorCase = true;
            // When the server is not connected the rows are left as they are, though isErrorCase
            // is still set.
            if (recyclerViewDataManager.isServerConnected()) {
                AbstractRecyclerViewDataManagerAdapter.this.notifyDataSetChanged();
            }
        }
    };

    public AbstractRecyclerViewDataManagerAdapter(Context context, AbstractDataManager recyclerViewDataManager, ThumbnailsForWhichFiles thumbnails, boolean includeFABRow, AbstractViewHolderRecyclerView.ClickListener listener) {
        super(context, thumbnails, listener);
        this.recyclerViewDataManager = recyclerViewDataManager;
        this.includeFABRow = includeFABRow;
        this.layoutInflater = LayoutInflater.from(context);
    }
    
    public AbstractRecyclerViewDataManagerAdapter(Context context, AbstractDataManager recyclerViewDataManager) {
        this(context, recyclerViewDataManager, ThumbnailsForWhichFiles.NONE, false, null);
    }

    public AbstractDataManager getRecyclerViewDataManager() {
        return recyclerViewDataManager;
    }

    public void setRecyclerViewDataManager(AbstractDataManager recyclerViewDataManager) {
        // The same manager returns early, so the listener is not detached and reattached and no
        // refresh is fired.
        if(this.recyclerViewDataManager == recyclerViewDataManager) return;

        if(this.recyclerViewDataManager != null) this.recyclerViewDataManager.unregisterDataSetObserver(adapterItemListObserver);
        this.recyclerViewDataManager = recyclerViewDataManager;
        if(this.recyclerViewDataManager != null) this.recyclerViewDataManager.registerDataSetObserver(adapterItemListObserver);

        notifyDataSetChanged();
    }
    
    
    protected int getSize() {
        return getRecyclerViewDataManager().size();
    }
    
    @Override
    public int getItemCount() {
        int itemCount = getSize();
        // While the fetch is pending, one extra loading row goes at the end. For example, 10 items
        // with the fetch pending and the FAB row on give 12 rows.
        if(!getRecyclerViewDataManager().isFetchDone()) itemCount += 1;

        // The FAB row is added only when another row exists, so an empty, fully fetched list
        // reports 0 rows.
        if(this.includeFABRow && itemCount > 0) {
            itemCount += 1;
        }

        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the data items, which are the loading and FAB rows, give null.
        if(position >= this.getSize()) return null;
        return getRecyclerViewDataManager().get(position);
    }
    
    @Override
    public int getNumberVisibleItems() {
        // Counts data items only, never the loading or FAB row.
        return this.getSize();
    }
    
    @Override
    public int getBoilerplateImage() {
        switch(this.getRecyclerViewDataManager().getState()) {
            case NO_NETWORK: return com.oracle.webcenter.cloud.documents.android.R.drawable.boilerplate_no_connection;

            case ERROR: return com.oracle.webcenter.cloud.documents.android.R.drawable.boilerplate_error;
            case CREDENTIALS_ERROR: return com.oracle.webcenter.cloud.documents.android.R.drawable.boilerplate_error;

            case LOCAL: return com.oracle.webcenter.cloud.documents.android.R.drawable.boilerplate_no_connection;

            default: return this.getNoItemsImage();
        }
    }

    @Override
    public String getBoilerplateText() {
        switch (this.getRecyclerViewDataManager().getState()) {
            case NO_NETWORK: return this.getNoNetworkString();

            case ERROR: return this.getRecyclerViewDataManager().getErrorMessage();
            case CREDENTIALS_ERROR: return this.getRecyclerViewDataManager().getErrorMessage();

            case LOCAL: return this.getServerUnreachableString();

            default: return this.getNoItemsString();
        }
    }

    @Override
    public String getBoilerplateButtonText() {
        switch(this.getRecyclerViewDataManager().getState()) {
            case LOCAL: return context.getString(com.oracle.webcenter.cloud.documents.android.R.string.button_boilerplate_retry_connecting_to_server);
            case CREDENTIALS_ERROR: return context.getString(com.oracle.webcenter.cloud.documents.android.R.string.button_boilerplate_update_password);
            case CONNECTED:
                // The button text for CONNECTED comes from boilerplateButtonTextId only when it is
                // set above -1. Every other case returns null.
                if (boilerplateButtonTextId > -1) {
                    return context.getString(boilerplateButtonTextId);
                }
                break;
        }
        return null;
    }

    @Override
    public void registerDataSetObserver(RecyclerView.AdapterDataObserver observer) {
        this.registerAdapterDataObserver(observer);

        // The data-manager listener is attached once, for the first observer only.
        if(this.countObservers == 0) recyclerViewDataManager.registerDataSetObserver(this.adapterItemListObserver);
        this.countObservers += 1;
    }

    @Override
    public void unregisterDataSetObserver(RecyclerView.AdapterDataObserver observer) {
        this.unregisterAdapterDataObserver(observer);

        this.countObservers -= 1;
        // The listener is detached only when the last observer leaves.
        if(this.countObservers == 0) recyclerViewDataManager.unregisterDataSetObserver(this.adapterItemListObserver);
    }
    
    @Override
    public int getItemViewType(final int position) {
        // 0 marks the FAB row, -1 a row whose item is still loading
        if(this.includeFABRow && position == this.getItemCount() - 1) {
            // When enabled, the FAB row is always the last position. It is checked before the data
            // manager, so the manager is never asked about it.
            return 0;
        }

        // An item that is not yet available gets -1, which is bound as a pending row.
        if(this.getRecyclerViewDataManager().ensureItemAvailable(position)) {
            return getSpecificViewType(position);
        }

        return -1;
    }
    
    /**
     * Get the specific view type of List or Grid for the row item.
     *  
     * @param position  Position of item.
     * @return int List or Grid view type for the row.
     */
    protected abstract int getSpecificViewType(int position);
    
    /**
     * Returns the layout resource file ID for the List row. Default implementation returns 
     * R.layout.docs_item_list_row_list.
     *  
     * @return int Layout Resource file ID for List row.
     */
    protected int getListLayoutResourceId() {
        return R.layout.docs_item_list_row_list;
    }
    
    /**
     * Returns the layout resource file ID for the Grid row. Default implementation returns 
     * R.layout.docs_item_list_row_grid.
     * 
     * @return int Layout Resource file ID for Grid row.
     */
    protected int getGridLayoutResourceId() {
        return R.layout.docs_item_list_row_grid;
    }
    
    /**
     * Returns true if the rows are checkable; i.e. the row corresponding to the contentInfo will have
     * Checkable widget that can be toggled.
     */
    protected boolean hasCheckableRows() {
        return true;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // VIEW_TYPE_FAB is the FAB row; any other type gets a pending row here
        if (viewType == VIEW_TYPE_FAB) {
            // populateViewHolder receives the holder built here, so list and grid rows need a
            // subclass override to get their own holder.
            return new FABRowViewHolder(parent);
        } else {
            return new PendingRowViewHolder(parent);
        }
    }

    // Bind the view data to the view holder
    // Sub-classes will implement how the children views are populated in the abstract "populateViewHolder"
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only list and grid types are populated. FAB (0) and pending (-1) rows stay unbound.
        int lvt = getItemViewType(position);

        if (lvt == VIEW_TYPE_LIST_OBJECT || lvt == VIEW_TYPE_GRID_OBJECT) {
            populateViewHolder(holder, position, lvt);
        }
    }

    /**
     * Populates the view holder with the row details for a row corresponding to the position in the list.
     * 
     * @param holder ViewHolder instance.
     * @param position Position of the row 
     * @param viewType Type of view - either VIEW_TYPE_LIST_OBJECT or VIEW_TYPE_GRID_OBJECT
     */
    protected abstract void populateViewHolder (RecyclerView.ViewHolder holder, int position,
            int viewType);
    
    /**
     * Mark the row in the list as selected or unselected by calling the row view's "setChecked". The
     * row changes only if rows are checkable and the row view is Checkable.
     * 
     * @param viewHolder View holder of the row.
     * @param position Position in the list.
     */
    public void setRowSelected (AbstractViewHolderRecyclerView viewHolder, int position) {
        if(!this.hasCheckableRows()) return;
        if(viewHolder.getRowView() == null) { return; }
        View listRowView = viewHolder.getRowView();
        boolean checked = this.isSelected(position);

        if (listRowView instanceof Checkable) {
            ((Checkable)listRowView).setChecked(checked);
        }
    }
    
    @Override
    public final long getItemId(int position) {
        // Ids follow the position, so an item's id changes when rows before it are inserted or
        // removed. Marked final so subclasses cannot change this.
        return position;
    }
    
    protected class PendingRowViewHolder extends RecyclerView.ViewHolder {
        public PendingRowViewHolder(ViewGroup parent) {
            super(layoutInflater.inflate(R.layout.docs_item_list_pending_row, parent, false));
        }
    }

    protected class FABRowViewHolder extends RecyclerView.ViewHolder {
        public FABRowViewHolder(ViewGroup parent) {
            super(layoutInflater.inflate(R.layout.item_list_fab_row, parent, false));
        }
    }

    /**
     * The DataSetObserver overloads do nothing. Only RecyclerView.AdapterDataObserver registration
     * drives the data-manager listener.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
