package com.oracle.ccs.documents.android.item;

import oracle.webcenter.sync.data.Conversation;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;

/**
 * Simple event to notify listeners that a conversation has been created for an item
 *
 */
public class ItemConversationCreatedEvent 
{
    /**
     * Public mutable fields, set once by the constructor and read directly by subscribers.
     */
    public ResourceId resourceId;
	public Conversation conversation;
	public Item updatedItem;
	
    public ItemConversationCreatedEvent(final ResourceId resourceId, 
    									final Conversation conversation, 
    									final Item updatedItem) {
        this.resourceId = resourceId;
		this.conversation = conversation;
		this.updatedItem = updatedItem;
    }
}
