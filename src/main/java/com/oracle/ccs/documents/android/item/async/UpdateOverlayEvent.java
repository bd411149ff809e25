package com.oracle.ccs.documents.android.item.async;

import java.util.Collections;
import java.util.List;

import oracle.webcenter.sync.data.Item;

/**
 * The event to notify listeners that an overlay has been updated.
 */
public class UpdateOverlayEvent {
    public final List<? extends Item> items;
    
    public UpdateOverlayEvent(List<? extends Item> items) {
        this.items = items;
    }
    
    /**
     * A single item is wrapped in a fixed one-element list, so listeners always read a list.
     */
    public UpdateOverlayEvent(Item item) {
        this(Collections.singletonList(item));
    }
}
