package com.oracle.ccs.documents.android.dam;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.exception.SyncException;

/**
 * This class retrieves the collections for a given item.
 */
public class GetCollectionsForItemTask extends SyncClientAsyncTask<CollectionsForItemObtainedEvent>
{
    private final Item item;

    /**
     * Creates and executes a task to retrieve the collections for an item.
     * @param item the item.
     */
    public static void createAndExecute(Item item) {
        // Runs concurrently. The result arrives as a CollectionsForItemObtainedEvent rather than a
        // return value.
        new GetCollectionsForItemTask(item).executeConcurrent();
    }

    private GetCollectionsForItemTask(Item item)
    {
        super(R.string.digital_assets_get_col_for_item_error);
        this.item = item;
    }

    @Override
    protected CollectionsForItemObtainedEvent performOperation() throws SyncException {
        // The account is taken from the item's own resource id, so the lookup goes to the server
        // that owns the item.
        List<CollectionFolder> collections = SyncClientManager.getClient(item.getResourceId().serverAccountId)
                .getCollectionsService().getCollectionsItemIsIn(item);
        // The event carries the queried item along with its collections.
        return new CollectionsForItemObtainedEvent(item, collections);
    }
}
