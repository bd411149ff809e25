package com.oracle.ccs.documents.android;

import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.model.item.ApprovalStatus;
import oracle.webcenter.sync.data.ARApprovalStatusEnum;
import oracle.webcenter.sync.data.Item;

/**
 * Event telling that the approval status of assets changed. It names the new status both in the
 * sync client's model and in the content management SDK's model.
 */
public abstract class AbstractAssetActionEvent
{
    /**
     * True when the change was made through the content management SDK only (no folder).
     */
    public final boolean isCAASOnly;

    /**
     * The folder of the items, null for SDK-only changes.
     */
    public final String folderId;

    /**
     * The items whose status changed; may be null.
     */
    public final List<Item> items;

    /**
     * The ids of the content items whose status changed; may be null.
     */
    public final List<String> contentItemIds;

    protected AbstractAssetActionEvent(boolean isCAASOnly, String folderId, List<Item> items, List<String> contentItemIds)
    {
        this.isCAASOnly = isCAASOnly;
        this.folderId = folderId;
        this.items = items;
        this.contentItemIds = contentItemIds;
    }

    public abstract ARApprovalStatusEnum getSyncClientARApprovalStatus();

    public abstract ApprovalStatus getCAASApprovalStatus();
}
