/*
 * Carries a collection id and the items added to it, both set by the constructor in public fields.
 */
package com.oracle.ccs.documents.android.dam;

import java.util.List;

import oracle.webcenter.sync.data.Item;

/**
 * items added to collection event.
 */
public class ItemsAddedToCollectionEvent {
    public String collectionId;
    public List<Item> items;

    public ItemsAddedToCollectionEvent(String collectionId, List<Item> items) {
        this.collectionId = collectionId;
        this.items = items;
    }
}
