package com.oracle.ccs.documents.android.item.async;

import java.util.List;

import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;

/**
 * Lists the source items as passed to CopyItemsTask, not the new copies made on the server.
 */
public final class ItemsCopiedEvent {
    /**
     * The copied source items.
     */
    public final List<? extends Item> sourceItems;
    
    /**
     * The target folder where the items were copied into.
     */
    public final ResourceId targetFolderId;

    public ItemsCopiedEvent(List<? extends Item> sourceItems, ResourceId targetFolderId) {
        this.sourceItems = sourceItems;
        this.targetFolderId = targetFolderId;
    }
}
