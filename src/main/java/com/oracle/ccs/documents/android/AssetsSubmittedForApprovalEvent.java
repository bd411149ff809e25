package com.oracle.ccs.documents.android;

import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.model.item.ApprovalStatus;
import oracle.webcenter.sync.data.ARApprovalStatusEnum;
import oracle.webcenter.sync.data.Item;

/**
 * Event to indicate assets whose approval status was changed to
 * {@link ARApprovalStatusEnum#inreview}.
 */
public class AssetsSubmittedForApprovalEvent extends AbstractAssetActionEvent
{
    /**
     * Create a new event for the provided parameters.
     *
     * @param folderId The folder ID of items that were submitted
     * @param items The list of items that were submitted
     */
    public AssetsSubmittedForApprovalEvent(String folderId, List<Item> items)
    {
        // The folder form passes false with a folder ID. The other forms pass true with no folder.
        super(false, folderId, items, null);
    }

    /**
     * Create a new event for the provided parameters.
     *
     * @param items The list of items that were submitted
     */
    public AssetsSubmittedForApprovalEvent(List<Item> items)
    {
        super(true, null, items, null);
    }

    /**
     * Create a new event for the given IDs
     *
     * @param causeId The IDs this event is linked to
     * @param items The list of items that were submitted
     */
    public AssetsSubmittedForApprovalEvent(List<String> causeId, List<Item> items)
    {
        // Same as the list-only form, with the linked IDs added.
        super(true, null, items, causeId);
    }

    /**
     * Both status getters must name the same state, one in each client model; here that is in
     * review.
     */
    @Override
    public ARApprovalStatusEnum getSyncClientARApprovalStatus()
    {
        return ARApprovalStatusEnum.inreview;
    }

    @Override
    public ApprovalStatus getCAASApprovalStatus()
    {
        return ApprovalStatus.InReview;
    }
}
