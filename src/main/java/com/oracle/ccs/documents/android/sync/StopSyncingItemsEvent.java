package com.oracle.ccs.documents.android.sync;

import java.util.List;

/**
 * Raised to indicate when Items should be unsynced locally
 */
public final class StopSyncingItemsEvent {
    public final List<String> stopSyncIds;

    public StopSyncingItemsEvent(List<String> stopSyncIds) {
        // The list is stored by reference, so later changes to it are visible through the event.
        this.stopSyncIds = stopSyncIds;
    }
}
