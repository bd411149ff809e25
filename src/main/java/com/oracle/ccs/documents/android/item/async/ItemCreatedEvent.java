/*
 * Carries one newly created item to listeners in a final field.
 */
package com.oracle.ccs.documents.android.item.async;

import oracle.webcenter.sync.data.Item;

public final class ItemCreatedEvent {
    public final Item item;

    public ItemCreatedEvent(Item item) {
        this.item = item;
    }
}
