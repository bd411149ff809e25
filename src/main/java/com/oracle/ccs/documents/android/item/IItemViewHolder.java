package com.oracle.ccs.documents.android.item;

import android.graphics.drawable.Drawable;

import com.oracle.ccs.documents.android.ui.lists.IListRowActionHandler;

import oracle.webcenter.sync.data.Item;

/**
 * Implemented by list rows that show an Item.
 */
public interface IItemViewHolder
{
    /**
     * Sets the {@link Item} view model object for this holder.
     * @param itemActionHandler provides the ability to handle the given row item action.
     */
    public void setItem(IListRowActionHandler  itemActionHandler, Item item, Drawable icon, boolean enabled, boolean viewOnlyMode);

}
