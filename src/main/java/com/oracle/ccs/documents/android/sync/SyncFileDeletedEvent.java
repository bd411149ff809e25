package com.oracle.ccs.documents.android.sync;

import java.util.List;

import oracle.webcenter.sync.data.ResourceId;

/**
 * Raised to indicate when synced files were deleted
 */
public final class SyncFileDeletedEvent {
    public final List<ResourceId> deletedIds;

    /**
     * The constructor is package-private, so only classes in this package can raise this event.
     */
    SyncFileDeletedEvent(List<ResourceId> deletedIds) {
        this.deletedIds = deletedIds;
    }
}
