/*
 * List-row view holder. It passes name, time, more button and thumbnail to
 * ItemViewHelper.setItemAndThumbnail, then clears and refills the status, copies the checked state
 * into the row and toggles the inline conversation icon behind a feature flag. The status view is
 * looked up once in the constructor and may be missing from the layout.
 */
package com.oracle.ccs.documents.android.item;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.oracle.ccs.documents.android.ui.lists.AbstractViewHolderRecyclerView;
import com.oracle.ccs.documents.android.ui.lists.IListRowActionHandler;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;

public final class ItemViewHolderList extends AbstractViewHolderRecyclerView implements IItemViewHolder {

    private TextView fileStatusTextView;

    public ItemViewHolderList(View itemView, boolean isListLayout, AbstractViewHolderRecyclerView.ClickListener listener) {

        super(itemView, isListLayout, listener);
        // This lookup needs rowView, which is available only after the superclass constructor has
        // run.
        fileStatusTextView = (TextView) rowView.findViewById(R.id.item_list_row_status);
    }

    @Override
    public void setItem(IListRowActionHandler adapter,
                        Item item, Drawable drawable, boolean isChecked, boolean isOnline) {

        ItemViewHelper.setItemAndThumbnail(rowView, nameView, personAndTimeView, moreView, moreDivider,
                adapter, getAdapterPosition(), item, drawable, isOnline);

        // Text, description and visibility are reset, so a recycled row never keeps the previous
        // item's status.
        if (fileStatusTextView != null) {
            fileStatusTextView.setText("");
            fileStatusTextView.setContentDescription(null);
            fileStatusTextView.setVisibility(View.GONE);
        }

        if(item.isFile()) {
            File file = (File) item;
            CollectionFolder collectionFolder = (adapter != null && adapter instanceof ItemListAdapter) ? ((ItemListAdapter) adapter).getCollectionFolder() : null;
            // false puts the status only in the content description. setStatus never hides the
            // view, so files without a status keep the hidden state set above.
            ItemViewHelper.setStatus(file, fileStatusTextView, false, collectionFolder);
        }

        rowView.setSelected(isChecked);
        // Rows that implement Checkable also get their checked state set.
        if (rowView instanceof Checkable) {
            ((Checkable) rowView).setChecked(isChecked);
        }

        // With the flag off, the icon's visibility is never changed here.
        if (FeatureFlag.DOC_CONV_DECORATION_INLINE.Enabled) {
            // Items in the trash never show the inline decoration, even when they have a direct
            // conversation.
            boolean showInlineDecoration = item.getItemStatus() != null && item.getItemStatus().hasDirectConversation() && !item.isInTrash();

            if (inlineConversationIcon != null) {
                inlineConversationIcon.setVisibility(showInlineDecoration ? View.VISIBLE : View.GONE);
            }
        }
    }

}
