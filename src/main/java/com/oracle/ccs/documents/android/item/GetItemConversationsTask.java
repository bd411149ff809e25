/*
 * Fetches the conversations attached to an item and returns them, with the item, in an
 * ItemConversationsObtainedEvent. createAndExecuteTask runs it concurrently, and the fetch itself
 * is also exposed as a public blocking method.
 */
package com.oracle.ccs.documents.android.item;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemsConversations;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.SyncException;

public class GetItemConversationsTask extends SyncClientAsyncTask<ItemConversationsObtainedEvent> {

    private final Item item;

    /**
     * Create and execute this task immediately
     */
    public static void createAndExecuteTask(final Item item) {
        new GetItemConversationsTask(item).executeConcurrent();
    }

    public GetItemConversationsTask(final Item item) {
        super(R.string.create_conversation_error);
        this.item = item;
    }

    @Override
    protected ItemConversationsObtainedEvent performOperation() throws SyncException {
        final ItemsConversations conversations = getItemConversationSynchronously();
        return new ItemConversationsObtainedEvent(item, conversations);
    }
 

    /**
     * Blocks on the calling thread; the account and the item id both come from the item's resource
     * id.
     */
    public ItemsConversations getItemConversationSynchronously() {
        ResourceId resourceId = this.item.getResourceId();
        return SyncClientManager.getClient(resourceId.serverAccountId).getConversationService()
                .getConversations(resourceId.id);
    }
}
