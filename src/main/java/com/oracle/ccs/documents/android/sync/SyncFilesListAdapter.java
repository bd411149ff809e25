package com.oracle.ccs.documents.android.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.ResourceCursorAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.database.offline.OfflineFile;
import com.oracle.ccs.documents.android.database.offline.OfflineFilesProvider;
import com.oracle.ccs.documents.android.image.OfflineThumbnailDownloader;
import com.oracle.ccs.documents.android.image.ThumbnailSize;
import com.oracle.ccs.documents.android.item.IItemViewHolder;
import com.oracle.ccs.documents.android.item.ItemActions;
import com.oracle.ccs.documents.android.item.ItemViewHolderGrid;
import com.oracle.ccs.documents.android.item.ItemViewHolderList;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewAdapter;
import com.oracle.ccs.documents.android.ui.lists.AbstractViewHolderRecyclerView;
import com.oracle.ccs.documents.android.util.FileType;
import com.oracle.ccs.documents.android.util.GraphicsUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.data.File;

import org.apache.commons.lang3.StringUtils;

/**
 * Wraps a {@link ResourceCursorAdapter} over a cursor of offline files and sets up the views for the files
 * to be displayed as list or grid items.
 */
public final class SyncFilesListAdapter extends AbstractRecyclerViewAdapter<RecyclerView.ViewHolder> {

    protected static final int VIEW_TYPE_LIST_FILE = 1;
    protected static final int VIEW_TYPE_GRID_FILE = 2;

    private final String boilerplateText;
    private final int    boilerplateImageId;

    private WrappedCursorAdapter wrappedCursorAdapter;

    private final OfflineThumbnailDownloader mediumThumbnailDownloader;
    private final OfflineThumbnailDownloader largeThumbnailDownloader;

    public SyncFilesListAdapter(final Context context, final Cursor cursor,
                                int boilerplateTextId, int boilerplateImageId,
                                AbstractViewHolderRecyclerView.ClickListener cl1)
    {
        // Only image files get real thumbnails; other files show a file-type icon or the blank
        // placeholder.
        super(context, ThumbnailsForWhichFiles.IMAGES_ONLY, cl1);
        this.wrappedCursorAdapter = new WrappedCursorAdapter(context, cursor);
        this.boilerplateText      = context.getString(boilerplateTextId);
        this.boilerplateImageId   = boilerplateImageId;

        // List mode uses the medium downloader and grid mode uses the large one; both fill the
        // target by cropping and scaling.
        this.mediumThumbnailDownloader = OfflineThumbnailDownloader.instanceOf(context, ThumbnailSize.Medium,
                R.drawable.thumbnail_image_frame, GraphicsUtil.CropAndScaleMode.FILL);
        this.largeThumbnailDownloader  = OfflineThumbnailDownloader.instanceOf(context, ThumbnailSize.Large,
                -1, GraphicsUtil.CropAndScaleMode.FILL);
    }

    @Override
    public void setListViewMode(ListViewMode viewMode) {
        super.setListViewMode(viewMode);
        // The inflated layout must follow the mode. Otherwise onCreateViewHolder would inflate a
        // list row for a grid holder or the reverse.
        updateWrappedAdaptersResourceLayout();
    }

    // Number of records in the wrapped cursor
    @Override
    public int getItemCount() {
        return wrappedCursorAdapter.getCount();
    }

    /**
     * Offline files do not have the concept of hidden from view files, so this is equivalent to
     * {@link #getItemCount()}.
     *
     * @return Number of items loaded that are visible, which is wrappedCursorAdapter.getCount()
     */
    @Override
    public int getNumberVisibleItems() {
        return wrappedCursorAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrappedCursorAdapter.getItem(position);
    }

    // The old cursor is returned, not closed
    public Cursor swapCursor(Cursor newCursor) {
        // The old cursor is not closed here; the caller owns it. The whole list is refreshed
        // because row positions may all have changed.
        final Cursor oldCursor = wrappedCursorAdapter.swapCursor(newCursor);
        notifyDataSetChanged();
        return oldCursor;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the current mode, never on position, so all rows share one type
        // at a time.
        int type = VIEW_TYPE_LIST_FILE;
        if (this.listViewMode == ListViewMode.LIST) {
            type = VIEW_TYPE_LIST_FILE; // Row layout with small thumbnail in list
        } else {
            type = VIEW_TYPE_GRID_FILE;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // newView inflates whatever layout was last set on the wrapped adapter. That layout
        // matches viewType only while setListViewMode keeps the two in step.
        final View     viewLayout = wrappedCursorAdapter.newView(context, wrappedCursorAdapter.getCursor(), parent); // inflates the current layout resource
        final RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_TYPE_GRID_FILE) {
            viewHolder = new ItemViewHolderGrid(viewLayout, true, viewHolderClickListener);
        } else {
            viewHolder = new ItemViewHolderList(viewLayout, true, viewHolderClickListener);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // 1. Store the view holder to be used & selection state

        final IItemViewHolder viewHolder = (IItemViewHolder) vh;
        final boolean         isSelected = isSelected(position);
        // The order matters. bindView reads the cursor's current row and the holder cached by
        // setViewHolderInfo. Moving the cursor or caching the holder after the bind would fill the
        // wrong row or a stale holder.
        this.wrappedCursorAdapter.getCursor().moveToPosition(position);
        this.wrappedCursorAdapter.setViewHolderInfo(viewHolder, isSelected);

        // 2. 'Bind' the data to the view

        this.wrappedCursorAdapter.bindView(vh.itemView, context, this.wrappedCursorAdapter.getCursor());
    }

    private int getLayoutResourceId() {
        return this.listViewMode == ListViewMode.LIST ? R.layout.docs_item_list_row_list : R.layout.docs_item_list_row_grid;
    }

    @Override
    public String getBoilerplateText() {
        return boilerplateText;
    }

    @Override
    public int getBoilerplateImage() {
        return boilerplateImageId;
    }

    @Override
    public String getBoilerplateButtonText() {
        return null;
    }

    /**
     * Update the {@link ResourceCursorAdapter} wrappedCursorAdapter with the appropriate layout resource id (list or grid mode)
     */
    public void updateWrappedAdaptersResourceLayout() {
        this.wrappedCursorAdapter.setViewResource(getLayoutResourceId());
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void registerDataSetObserver(RecyclerView.AdapterDataObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(RecyclerView.AdapterDataObserver observer) {
    }

    /**
     * An internal extension of {@link ResourceCursorAdapter} that wraps a {@link Cursor} so it can be included
     * in the list of view's used by this adapter.
     */
    private class WrappedCursorAdapter extends ResourceCursorAdapter {

        /**
         * These fields only hold values between setViewHolderInfo and the bindView that follows.
         * They are overwritten on every bind.
         */
        private boolean        selected;   // Selection state for the next bind
        private IItemViewHolder viewHolder; // View holder for the next bind

        public WrappedCursorAdapter(Context context, Cursor c) {
            // The initial layout follows the view mode in effect when the outer adapter is
            // constructed.
            super(context, getLayoutResourceId(), c, 0);
        }

        /**
         * Caches the view holder and selection state used by the next call to bindView.
         *
         * @param viewHolder {@link IItemViewHolder} implementations
         * @param selected boolean that is requesting the view holder is selected or not
         */
        public void setViewHolderInfo(IItemViewHolder viewHolder, boolean selected) {
            this.viewHolder = viewHolder;
            this.selected = selected;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Reads the row the cursor was moved to in onBindViewHolder.
            OfflineFile offlineFile = OfflineFilesProvider.instance(cursor);
            File fileItem = OfflineFilesProvider.getFileFromOfflineFile(offlineFile);

            FileType fileType = FileType.getTypeForExtension(fileItem.getExtension());
            Drawable thumbnail = null;
            // A real thumbnail needs both a stored thumbnail uri and ItemActions' approval for
            // this file and type under the images-only setting.
            final boolean iconIsThumbnail = !StringUtils.isBlank(offlineFile.getThumbnailUri()) && ItemActions.displayingFileThumbnail(fileItem, fileType, thumbnailsForWhichFiles);
            if (SyncFilesListAdapter.this.listViewMode == ListViewMode.LIST) {
                thumbnail = getThumbnailForListView(fileType, offlineFile, iconIsThumbnail);
            } else {
                thumbnail = getThumbnailForGridView(offlineFile, iconIsThumbnail);
            }

            // Set the item on the cached view holder
            viewHolder.setItem(SyncFilesListAdapter.this, fileItem, thumbnail, this.selected, iconIsThumbnail);
        }

        private Drawable getThumbnailForListView(FileType fileType, OfflineFile offlineFile, final boolean iconIsThumbnail) {
            // The file-type icon is the fallback passed to the downloader, and it is used directly
            // when there is no thumbnail.
            Drawable thumbnail = ContextCompat.getDrawable(context, fileType.getIcon());
            if (iconIsThumbnail) {
                OfflineThumbnailKey offlineThumbnailKey = new OfflineThumbnailKey(offlineFile);
                thumbnail = mediumThumbnailDownloader.getDrawable(context.getResources(), offlineThumbnailKey,
                        thumbnail, null);
            }
            return thumbnail;
        }

        private Drawable getThumbnailForGridView(OfflineFile offlineFile, final boolean iconIsThumbnail) {
            // Grid mode falls back to a blank placeholder instead of a file-type icon.
            final Drawable blankImage = ContextCompat.getDrawable(context, R.drawable.thumbnail_placeholder_blank);
            Drawable thumbnail = blankImage;
            if (iconIsThumbnail) {
                OfflineThumbnailKey offlineThumbnailKey = new OfflineThumbnailKey(offlineFile);
                thumbnail = largeThumbnailDownloader.getDrawable(context.getResources(), offlineThumbnailKey,
                        thumbnail, null);
            }
            return thumbnail;
        }
    };

}
