/*
 * Loads all public links of an item from the public link service of the item's account. It returns
 * them with the item in an ItemLinksRetrievedEvent, and createAndExecuteTask runs it concurrently.
 */
package com.oracle.ccs.documents.android.item;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.PublicLinkList;
import oracle.webcenter.sync.exception.SyncException;

public class GetItemLinksTask extends SyncClientAsyncTask<ItemLinksRetrievedEvent> {
    private final Item item;

    /**
     * Create and execute this task immediately
     */
    public static void createAndExecuteTask(final Item item) {
        new GetItemLinksTask(item).executeConcurrent();
        
    }

    public GetItemLinksTask(final Item item) {
        super(R.string.public_link_boilerplate_load_error);
        this.item = item;
    }

    @Override
    protected ItemLinksRetrievedEvent performOperation() throws SyncException {
        // The account comes from the item's resource id, and both the item id and the item name
        // are passed to the service.
        final PublicLinkList publiclinklist = SyncClientManager.getClient(item.getResourceId().serverAccountId).getPublicLinkService().getAllPublicLinksForItem(item.getId(),item.getName());
        return new ItemLinksRetrievedEvent(item, publiclinklist);
    }
}
