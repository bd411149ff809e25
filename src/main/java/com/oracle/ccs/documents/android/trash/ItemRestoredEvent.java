/*
 * Event carrying the items the server returned from a trash restore request.
 */
package com.oracle.ccs.documents.android.trash;

import java.util.List;

import oracle.webcenter.sync.data.Item;

public final class ItemRestoredEvent {

    public final List<Item> restoredItems;

    public ItemRestoredEvent(List<Item> restoredItems) {
        this.restoredItems = restoredItems;
    }
}
