package com.oracle.ccs.documents.android.item.async;

import oracle.webcenter.sync.data.Item;

/**
 * The event to notify listeners that an item's new version has been created.
 */
public class ItemNewVersionCreatedEvent {
    /**
     * The item reference is stored as passed; null is not rejected.
     */
    public final Item item;

    public ItemNewVersionCreatedEvent(Item item) {
        this.item = item;
    }
}
