package com.oracle.ccs.documents.android.item.async;

import com.oracle.ccs.documents.android.item.ItemsRetrievedCallback;

import java.util.List;

import oracle.webcenter.sync.data.Item;

/**
 * The event to notify listeners that items have been retrieved.
 */
public final class ItemsRetrievedEvent extends ItemsRetrievedCallback {

    /**
     * Both forms leave storage of the items to ItemsRetrievedCallback.
     */
    public ItemsRetrievedEvent(List<? extends Item> items) {
        super(items);
    }
    
    public ItemsRetrievedEvent(Item item) {
        super(item);
    }
}
