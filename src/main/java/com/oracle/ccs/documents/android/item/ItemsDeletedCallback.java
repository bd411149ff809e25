package com.oracle.ccs.documents.android.item;

import java.util.Collections;
import java.util.List;

import oracle.webcenter.sync.data.Item;

/**
 * Call back event to handle when an item is deleted
 */

public class ItemsDeletedCallback  {

    public final List<? extends Item> items;

    public ItemsDeletedCallback(List<? extends Item> items) {
        // The list is stored as given, not copied.
        this.items = items;
    }

    public ItemsDeletedCallback(Item item) {
        // The single-item form wraps the item in an immutable one-element list.
        this(Collections.singletonList(item));
    }
}
