package com.oracle.ccs.documents.android.item.async;

import java.util.List;

import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;

/**
 * Holds the same item objects given to MoveItemsTask; nothing here updates them to show the new
 * folder.
 */
public final class ItemsMovedEvent {
    /**
     * The source items that were moved to a new folder.
     */
    public final List<? extends Item> sourceItems;
    
    /**
     * The new folder where the items were moved to.
     */
    public final ResourceId targetFolderId;

    public ItemsMovedEvent(List<? extends Item> sourceItems, ResourceId targetFolderId) {
        this.sourceItems = sourceItems;
        this.targetFolderId = targetFolderId;
    }
}
