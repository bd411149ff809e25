/*
 * Adds a list of items to a collection in the background. createAndExecute builds the task and
 * starts it with executeConcurrent. performOperation calls the collections service of the account
 * that owns the first item, then returns an event holding the collection id and the same item
 * list.
 */
package com.oracle.ccs.documents.android.dam;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.exception.SyncException;

public class AddItemsToCollectionTask extends SyncClientAsyncTask<ItemsAddedToCollectionEvent>
{
    public static void createAndExecute(String collId, List<Item> selectedItems)
    {
        new AddItemsToCollectionTask(collId, selectedItems).executeConcurrent();
    }

    @Override
    protected ItemsAddedToCollectionEvent performOperation() throws SyncException
    {
        // The client is picked from the first item's server account alone, so the list must not be
        // empty: items.get(0) throws on an empty list.
        SyncClientManager.getClient(items.get(0).getResourceId()
                             .serverAccountId)
                             .getCollectionsService()
                             .addItemsToCollection(collectionId, items);

        return new ItemsAddedToCollectionEvent(collectionId, items);
    }

    private AddItemsToCollectionTask(String collId, List<Item> selectedItems)
    {
        super(R.string.digital_assets_add_to_from_coll_error);
        this.items = selectedItems;
        this.collectionId = collId;
    }

    private final List<Item> items;
    private final String collectionId;
}
