/*
 * Holds one row of an item picker list: the constructor finds the name and selection views,
 * registers itself as the row's click listener and stores itself as the row's tag. setItem draws
 * the item's thumbnail artifacts and its name, and a click passes the row's adapter position to
 * the listener, if one was given.
 */
package com.oracle.ccs.documents.android.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.image.ItemIcons;
import com.oracle.ccs.documents.android.ui.lists.AbstractViewHolderRecyclerView;
import com.oracle.ccs.documents.android.ui.lists.IListRowActionHandler;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.data.Item;

public abstract class AbstractItemPickerViewHolderList
        extends RecyclerView.ViewHolder
        implements IItemViewHolder, View.OnClickListener {
    public final TextView nameView;
    protected final View rowView;
    protected final View rowSelectedImage;
    private AbstractViewHolderRecyclerView.ClickListener listener;


    public AbstractItemPickerViewHolderList(View rowView, AbstractViewHolderRecyclerView.ClickListener listener) {
        super(rowView);
        this.listener = listener;

        this.rowView = rowView;
        this.nameView = (TextView) rowView.findViewById(R.id.item_list_row_name);
        this.rowSelectedImage = rowView.findViewById(R.id.item_list_row_selected);

        this.rowView.setOnClickListener(this);
        this.rowView.setTag(this);
    }



    @Override
    public void setItem(IListRowActionHandler actionHandler, Item item, Drawable itemPlaceholder, boolean isEnabled, boolean allowPreviewCookieServiceCall) {
        Context context = rowView.getContext();
        // Set up icon artifacts.
        ItemIcons.ThumbnailArtifacts artifacts = ItemIcons.instance().getThumbnailArtifacts(context, item, false, true, null, allowPreviewCookieServiceCall);
        ItemViewHelper.renderThumbnailArtifacts(rowView, artifacts, itemPlaceholder, item);

        // Set up item text view.
        ItemViewHelper.setNameTextView(item, context, nameView, true);

    }


    @Override
    public void onClick(View view) {
        if(listener != null) {
            // The adapter position is read when the click happens, so it reflects the row's
            // current place in the list.
            listener.onItemClicked(view, getAdapterPosition());
        }
    }


}
