/*
 * Carries the collection folder and the items removed from it. RemoveItemsFromCollectionTask
 * builds one only after the server call returns.
 */
package com.oracle.ccs.documents.android.dam;

import java.util.List;

import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.Item;

/**
 * Items Removed from collection event.
 */
public class ItemsRemovedFromCollectionEvent {
    public CollectionFolder collection;
    public List<Item> items;

    public ItemsRemovedFromCollectionEvent(CollectionFolder collection, List<Item> items) {
        this.collection = collection;
        this.items = items;
    }
}
