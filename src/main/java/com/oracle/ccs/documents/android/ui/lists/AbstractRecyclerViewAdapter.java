/*
 * Shared base for the list adapters. It holds display options (list or grid mode, the info flag,
 * the thumbnail policy), the action-mode flag and the row action listener. It also holds the image
 * and strings used by the boilerplate view for empty, offline and unreachable-server cases.
 * Action-mode changes trigger a full rebind so rows can re-evaluate showMoreView.
 */
package com.oracle.ccs.documents.android.ui.lists;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.AccessibleListAdapter;
import com.oracle.ccs.documents.android.ui.BoilerplateView;
import com.oracle.webcenter.cloud.documents.android.R;

public abstract class AbstractRecyclerViewAdapter<H extends RecyclerView.ViewHolder> extends AbstractSelectableRecyclerViewAdapter<RecyclerView.ViewHolder> implements AccessibleListAdapter, BoilerplateView.BoilerplateViewData, IListRowActionHandler {
    protected static final int PENDING_ROW_VIEW_TYPE    = -1;
    protected static final int VIEW_TYPE_FAB = 0;
    protected boolean bDisplayInfo = false;
    protected ListViewMode listViewMode = ListViewMode.LIST;
    private IActionButtonClickListener rowActionButtonsClickListener = null;
    protected boolean actionModeActive = false;
    /**
     * Both -1 values mean nothing has been set yet; getNoItemsImage returns -1 until
     * setNoItemsImage is called.
     */
    private int noItemsImage = -1;
    protected int boilerplateButtonTextId = -1;

    public enum ThumbnailsForWhichFiles {
        NONE, IMAGES_ONLY, ALL
    }
    protected ThumbnailsForWhichFiles thumbnailsForWhichFiles;

    protected AbstractViewHolderRecyclerView.ClickListener viewHolderClickListener;
    protected Context context;
    private String noItemsString;
    private String noNetworkString;
    private String serverUnreachableString;

    public enum ListViewMode { LIST, GRID }

    public AbstractRecyclerViewAdapter(Context context, ThumbnailsForWhichFiles thumbnailsForWhichFiles, AbstractViewHolderRecyclerView.ClickListener viewHolderClickListener) {
        this.thumbnailsForWhichFiles = thumbnailsForWhichFiles;
        this.viewHolderClickListener = viewHolderClickListener;
        this.context = context;
    }

    public void setListViewMode(ListViewMode listViewMode) { this.listViewMode = listViewMode;}

    public ListViewMode getListViewMode() {
        return this.listViewMode;
    }

    public void setDisplayInfo(boolean bDisplayInfo) { this.bDisplayInfo = bDisplayInfo; }
    public boolean isDisplayInfo() { return this.bDisplayInfo; }

    @Override
    public void setRowActionsViewClickListener(IActionButtonClickListener listener) {
        this.rowActionButtonsClickListener = listener;
    }

    @Override
    public IActionButtonClickListener getRowActionButtonsClickListener() {
        return rowActionButtonsClickListener;
    }

    @Override
    public boolean showMoreView() {
        // Rows show the more view only while action mode is off and a listener is set. For
        // example, if a listener is set but action mode has been entered, this returns false.
        return !actionModeActive && rowActionButtonsClickListener != null;
    }

    /**
     * Whether the owning UI is currently in action mode
     */
    @Override
    public boolean actionModeActive() {
        return this.actionModeActive;
    }

    /**
     * Called to inform the list adapter that the owning UI has either entered or left the actionModeActive.
     *
     * @param entered true if action mode was entered, false if it was left
     */
    @Override
    public void onActionModeStateChanged(boolean entered) {
        // Notifies only on a real change, so repeated calls with the same value cause no rebind.
        // Rebinding is what lets visible rows pick up the new showMoreView result.
        if (entered != actionModeActive) {
            this.actionModeActive = entered;
            notifyDataSetChanged();
        }
    }

    public int getNoItemsImage() {
        return noItemsImage;
    }

    public void setNoItemsImage(int noItemsImage) {
        this.noItemsImage = noItemsImage;
    }

    public String getNoItemsString() {
        // The default text is loaded lazily and cached. Passing null to the String setter makes
        // the next call reload the default.
        if (noItemsString == null) {
            noItemsString = context.getString(R.string.no_more_items);
        }
        return noItemsString;
    }

    public void setNoItemsString(String noItemsString) {
        this.noItemsString = noItemsString;
    }

    /**
     * Unlike the String setter, this resolves the resource immediately through the stored context.
     */
    public void setNoItemsString(int id) {
        this.noItemsString = context.getString(id);
    }

    public String getNoNetworkString() {
        // Same lazy default as getNoItemsString, using the no-internet message that
        // AbstractDataManager also uses for its NO_NETWORK state.
        if (noNetworkString == null) {
            noNetworkString = context.getString(R.string.no_connection_no_internet);
        }
        return noNetworkString;
    }

    public void setNoNetworkString(String noNetworkString) {
        this.noNetworkString = noNetworkString;
    }

    public String getServerUnreachableString() {
        // Same lazy default, using the server-unavailable message that AbstractDataManager uses
        // for its ERROR state.
        if (serverUnreachableString == null) {
            serverUnreachableString = context.getString(R.string.no_connection_server_unavailable);
        }
        return serverUnreachableString;
    }

    public void setServerUnreachableString(String serverUnreachableString) {
        this.serverUnreachableString = serverUnreachableString;
    }


    /**
     * Only stores the resource id; it stays -1 until this is called.
     */
    public void setBoilerplateButtonTextId(int resourceId) {
        boilerplateButtonTextId = resourceId;
    }
}
