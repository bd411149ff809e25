/*
 * Notifies listeners that items were updated, tagged with whether the update was a lock, an unlock
 * or a general change.
 */
package com.oracle.ccs.documents.android.item.async;

import java.util.Collections;
import java.util.List;

import oracle.webcenter.sync.data.Item;

/**
 * The event to notify listeners that an item has been updated.
 */
public final class ItemsUpdatedEvent {
    public final List<? extends Item> items;
    public final UpdateActionEnum action;
    
    public enum UpdateActionEnum {
        LOCK, UNLOCK, GENERAL_UPDATE;
    }

    public ItemsUpdatedEvent(Item item) {
        this(item, UpdateActionEnum.GENERAL_UPDATE);
    }
    
    public ItemsUpdatedEvent(List<? extends Item> items) {
        this(items, UpdateActionEnum.GENERAL_UPDATE);
    }
    
    public ItemsUpdatedEvent(Item item, UpdateActionEnum action) {
        // A single item is wrapped in an unmodifiable one-element list, so listeners always read
        // items as a list. Constructors that take no action default to GENERAL_UPDATE.
        this.items = Collections.singletonList(item);
        this.action = action;
    }
    
    public ItemsUpdatedEvent(List<? extends Item> items, UpdateActionEnum action) {
        this.items = items;
        this.action = action;
    }
}
