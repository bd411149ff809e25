package com.oracle.ccs.documents.android.item.async;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;

import oracle.webcenter.sync.data.ResourceId;

/**
 * resourceId and itemType can be reassigned after construction; only the failure is fixed.
 */
public class ItemsRetrievedErrorEvent {
    /**
     * The resource id of the items being retrieved.
     */
    public ResourceId resourceId;
    
    /**
     * The type of items being retrieved.
     */
    public int itemType;
    
    /**
     * The operation failure.
     */
    public final SyncAsyncTaskFailure failure;
    
    public ItemsRetrievedErrorEvent(ResourceId resourceId, int itemType, SyncAsyncTaskFailure failure) {
        this.resourceId = resourceId;
        this.itemType = itemType;
        this.failure = failure;
    }
}
