package com.oracle.ccs.documents.android.item.async;

import java.util.List;

import oracle.webcenter.sync.data.Item;

/**
 * The event to notify listeners that an item has been updated on the server.
 */
public final class ItemsUpdatedOnServerEvent {
    /**
     * The list is stored as passed and stays shared with the sender.
     */
    public final List<? extends Item> items;
    
    public ItemsUpdatedOnServerEvent(List<? extends Item> items) {
        this.items = items;
    }
}
