/*
 * Supplies pages of collections to the shared item list machinery. For each offset and limit
 * requested, createTask returns a GetCollectionsListItemsTask. That task fetches the page through
 * GetCollectionsTask.getCollectionsItemList using the manager's account id. Results come back
 * through onGetItemsReturn, which only forwards to the base class.
 */
package com.oracle.ccs.documents.android.dam;

import android.content.Context;

import com.oracle.ccs.documents.android.item.AbstractItemListManager;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.FolderBrowseRequest;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.data.PaginatedList;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.SyncException;

public final class CollectionsItemListManager extends AbstractItemListManager
{
    public CollectionsItemListManager(Context context, ResourceId parentResourceId)
    {
        super(context, parentResourceId);
    }

    @Override
    protected GetListItemsTask createTask(int offset, int limit)
    {
        return new GetCollectionsListItemsTask(this, offset, limit);
    }

    @Override
    public void onGetItemsReturn(PaginatedList result)
    {
        super.onGetItemsReturn(result);
    }

    @Override
    public ItemList executeGetItemsRequest(FolderBrowseRequest request) throws SyncException
    {
        // Collections are fetched by GetCollectionsListItemsTask instead.
        return null;
    }

    /**
     * As a non-static inner class, the task reaches the enclosing manager's account id through
     * CollectionsItemListManager.this.
     */
    private class GetCollectionsListItemsTask extends GetListItemsTask
    {
        public GetCollectionsListItemsTask(AbstractItemListManager itemListManager,
                                           int firstItem, int numItems)
        {
            // The string resource handed to the superclass is the message tied to a failed
            // collections fetch.
            super(itemListManager, firstItem, numItems, R.string.digital_assets_get_collections_error);
        }

        @Override
        protected ItemList performOperation() throws SyncException
        {
            // offset and limit are fields of GetListItemsTask, so each task fetches exactly the
            // page that createTask requested.
            return GetCollectionsTask.getCollectionsItemList(CollectionsItemListManager.this.getAccountId(), offset, limit);
        }
    }
}
