/*
 * Grid-cell view holder that binds an Item. It first runs the shared name, time and more-button
 * setup in ItemViewHelper.setItem, then adds the cell's own parts: conversation overlay icon, info
 * overlay and focus order, thumbnail loaded with Picasso or shown as a colored extension tile,
 * file-type capsule, approval status and selection checkbox. The field initializers look up views
 * in rowView, so they depend on the superclass constructor having set it. Because cells are
 * recycled, setItem resets the status views and visibilities on every bind before deciding what to
 * show. Both the offline path and a failed Picasso load fall back to displayNoThumbnailViews.
 */
package com.oracle.ccs.documents.android.item;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.ccs.documents.android.image.ItemIcons;
import com.oracle.ccs.documents.android.image.PicassoThumbnailRequestHandler;
import com.oracle.ccs.documents.android.image.ThumbnailKey;
import com.oracle.ccs.documents.android.ui.lists.AbstractViewHolderRecyclerView;
import com.oracle.ccs.documents.android.ui.lists.IListRowActionHandler;
import com.oracle.ccs.documents.android.util.FileType;
import com.oracle.ccs.documents.android.util.SVGUtils;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;

import org.apache.commons.lang3.StringUtils;

public class ItemViewHolderGrid extends AbstractViewHolderRecyclerView implements IItemViewHolder {

    private View cardViewLayout = rowView.findViewById(R.id.card_view_layout);
    private ImageView conversationIcon = (ImageView) rowView.findViewById(R.id.item_list_row_conversation_icon);
    private ImageView conversationIconRow = (ImageView) rowView.findViewById(R.id.item_list_row_inline_conversation_icon);
    private TextView fileTypeCapsuleView = (TextView)rowView.findViewById(R.id.item_list_row_filetype);
    private FrameLayout thumbnailLayoutView = (FrameLayout) rowView.findViewById(R.id.oracle_thumbnail_layout);
    private ImageView thumbnailImageView = (ImageView)rowView.findViewById(R.id.oracle_thumbnail_image);
    private TextView thumbnailTextView = (TextView) rowView.findViewById(R.id.oracle_thumbnail_text);
    /**
     * The two status views are looked up in the constructor, and the text view is checked for null
     * before use.
     */
    private TextView fileStatusTextView;
    private ImageView fileStatusImageView;
    private View infoLayout = rowView.findViewById(R.id.item_info_layout);
    private CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.item_check);

    public ItemViewHolderGrid(View itemView, boolean isListLayout, AbstractViewHolderRecyclerView.ClickListener listener) {
        super(itemView, isListLayout, listener);

        // A tap on the checkbox is reported through the listener's onItemClicked, with the
        // position read at tap time.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClicked(view, getAdapterPosition());
            }
        });
        fileStatusTextView = (TextView) rowView.findViewById(R.id.item_list_row_status);
        fileStatusImageView = (ImageView) rowView.findViewById(R.id.item_list_row_status_image);
    }

    @Override
    public void setItem(IListRowActionHandler adapter,
                        Item item, Drawable drawable, boolean isChecked, boolean isOnline) {
        // The adapter is used as an ItemListAdapter without a type check, for the list type and
        // the info-overlay setting.
        ItemListAdapter myAdapter = ((ItemListAdapter)adapter);
        ItemListAdapter.ListType listType = myAdapter.getListType();
        boolean showInfoOverlays = myAdapter.isDisplayInfo();
        int adapterPosition = getAdapterPosition();

        // Grid cells have no more-divider, so null is passed, and the full filename is always
        // shown.
        ItemViewHelper.setItem(rowView, nameView, personAndTimeView, moreView, null,
                adapter, adapterPosition, item, true);

        if (conversationIcon != null) {
            boolean hasDACwhichDoesntShowOverlay = (adapter != null && adapter instanceof ItemListAdapter) ? ((ItemListAdapter) adapter).isDAMListing() : false;
            // The overlay appears only when all of these hold: not a DAM listing, the item has a
            // direct conversation, the list type is ITEMS, and the feature flag is on.
            boolean showOverlayIcon = !hasDACwhichDoesntShowOverlay && item.getItemStatus() != null && item.getItemStatus().hasDirectConversation()
                    && listType == ItemListAdapter.ListType.ITEMS && FeatureFlag.DOC_CONV_DECORATION_OVERLAY_ICON.Enabled;
            conversationIcon.setVisibility(showOverlayIcon ? View.VISIBLE : View.GONE);
        }



        // INVISIBLE keeps the info area's space, so cells keep the same size whether or not
        // overlays show.
        infoLayout.setVisibility(showInfoOverlays ? View.VISIBLE: View.INVISIBLE);

        // With overlays shown, focus moves card to more button and back to card. Without them, the
        // more button is taken out of the focus order.
        if(showInfoOverlays) {
            moreView.setFocusable(true);
            cardViewLayout.setNextFocusRightId(R.id.osn_row_action_more);
            cardViewLayout.setNextFocusForwardId(R.id.osn_row_action_more);
            moreView.setNextFocusForwardId(R.id.card_view_layout);
        }
        else {
            moreView.setFocusable(false);
        }
        // Statuses from a previous bind are hidden first; the file branches below turn them back
        // on where they apply.
        if ( fileStatusTextView != null) {
            fileStatusTextView.setVisibility(View.GONE);
            fileStatusImageView.setVisibility(View.GONE);
        }
        // This overrides the visibility that ItemViewHelper.setItem gave the more button from
        // showMoreView, so in grid cells it is always visible.
        moreView.setVisibility(View.VISIBLE);

        if(item.isFile()) {
            File file = (File) item;
            String extension = file.getExtension();
            final FileType fileType = FileType.getTypeForExtension(extension);

            // The extension text is set up front, so it is ready if the cell falls back to the
            // text tile.
            thumbnailTextView.setText(extension);

            if (isOnline) {
                thumbnailImageView.setVisibility(View.VISIBLE);
                thumbnailTextView.setVisibility(View.GONE);
                // Only SVG files keep their existing background; every other file gets the
                // document thumbnail background behind the image.
                if (!SVGUtils.isSVG(file)) {
                    thumbnailLayoutView.setBackgroundColor(thumbnailLayoutView.getContext().getResources().getColor(R.color.document_thumbnail_background));
                }
                String uri = PicassoThumbnailRequestHandler.getUriString(new ThumbnailKey(file));
                Log.e("uristring",uri);
                // A placeholder color shows while the image loads. onSuccess has nothing to do
                // because the image view is already visible, and onError switches to the text tile
                // using the fileType captured for this bind.
                Picasso.with(thumbnailImageView.getContext()).load(uri)
                        .placeholder(R.color.file_placeholder)
                        .into(thumbnailImageView, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                displayNoThumbnailViews(fileType);
                            }
                        });
            }
            else {
                // Offline, no image request is made and the colored extension tile is shown at
                // once.
                displayNoThumbnailViews(fileType);
            }

            fileTypeCapsuleView.setVisibility(View.VISIBLE);

            // Content items are cast to Asset, and the capsule shows their content type. All other
            // files show the upper-cased extension, for example "pdf" becomes "PDF".
            if("content_item".equals(file.getType())){
                Asset asset = (Asset)item;
                fileTypeCapsuleView.setText(asset.getARContentType());
            }
            else {
                fileTypeCapsuleView.setText(StringUtils.upperCase(extension));
            }


            // Plain files get approval-status text, with the current collection taken from the
            // adapter. Assets get the AR status icon only in AR_ASSETS lists.
            if("file".equals(file.getType())) {
                if (fileStatusTextView != null) {
                    CollectionFolder collectionFolder = (adapter != null && adapter instanceof ItemListAdapter) ? ((ItemListAdapter) adapter).getCollectionFolder() : null;
                    ItemViewHelper.setStatus(file, fileStatusTextView, true, collectionFolder);
                }
            }
            else if(file instanceof Asset){
                Asset asset = (Asset) file;
                if(listType == ItemListAdapter.ListType.AR_ASSETS) {
                    ItemViewHelper.setARStatus(asset, fileStatusImageView);
                }
            }
        } else { //file not file or contentitem -- folder
            // Any item that is not a file is treated as a Folder.
            Folder folder = (Folder)item;
            int folderDrawable = ItemIcons.instance().getMediumFolderIcon(folder);
            // Cancels any image load still pending for this recycled view, so a late file
            // thumbnail cannot replace the folder icon.
            Picasso.with(thumbnailImageView.getContext()).cancelRequest(thumbnailImageView);
            thumbnailImageView.setVisibility(View.VISIBLE);
            thumbnailTextView.setVisibility(View.GONE);
            thumbnailImageView.setImageResource(folderDrawable);
            //folders have no file type capsule
            fileTypeCapsuleView.setVisibility(View.GONE);
        }

        // The checkbox shows only in action mode. The row's selected state below still follows
        // isChecked either way.
        if (adapter.actionModeActive()) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(isChecked);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        rowView.setSelected(isChecked);

    }

    /**
     * The background color comes from the file type's color resource.
     */
    private void displayNoThumbnailViews(FileType fileType) {
        // show the extension text on the file type color instead of a thumbnail
        thumbnailTextView.setVisibility(View.VISIBLE);
        thumbnailImageView.setVisibility(View.GONE);
        thumbnailLayoutView.setBackgroundColor(thumbnailLayoutView.getContext().getResources().getColor(fileType.getColor()));
    }
}
