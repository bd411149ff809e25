/*
 * Reports which items had their favorite state changed, and whether they were added to favorites
 * or removed.
 */
package com.oracle.ccs.documents.android.item.async;

import java.util.List;

import oracle.webcenter.sync.data.Item;

public final class ItemFavoritedEvent {
    public final List<Item> items;
    public final boolean favorite;

    public ItemFavoritedEvent(List<Item> items, boolean favorite) {
        this.items = items;
        this.favorite = favorite;
    }
}
