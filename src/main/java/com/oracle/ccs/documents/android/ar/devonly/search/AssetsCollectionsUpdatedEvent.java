package com.oracle.ccs.documents.android.ar.devonly.search;

import oracle.webcenter.sync.data.Asset;

/**
 * Event to notify that an Asset's Collections have been updated.
 */
public class AssetsCollectionsUpdatedEvent {
    /**
     * Holds the asset before and after the change, exactly as passed in.
     */
    public final Asset originalAsset;
    public final Asset updatedAsset;
    public AssetsCollectionsUpdatedEvent(Asset originalAsset, Asset updatedAsset) {
        this.originalAsset = originalAsset;
        this.updatedAsset = updatedAsset;
    }
}
