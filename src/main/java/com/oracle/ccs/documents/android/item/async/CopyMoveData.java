package com.oracle.ccs.documents.android.item.async;

import java.io.Serializable;
import java.util.List;

import oracle.webcenter.sync.data.Item;

/**
 * Data class that passes the items to be copied or moved and whether they are being copied.
 */
public final class CopyMoveData implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * The list is stored as passed, not copied. Serializing this object also needs the list and
     * every Item in it to be serializable.
     */
    private final List<Item> sourceItems;
    /**
     * True for a copy, false for a move.
     */
    private final boolean copyingItems;

    public CopyMoveData(List<Item> sourceItems, boolean copyingItems) {
        this.sourceItems = sourceItems;
        this.copyingItems = copyingItems;
    }
    
    public List<Item> getSourceItems() {
        return sourceItems;
    }

    public boolean copyingItems() {
        return copyingItems;
    }
}
