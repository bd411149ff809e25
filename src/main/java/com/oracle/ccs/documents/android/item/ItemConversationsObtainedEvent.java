package com.oracle.ccs.documents.android.item;

import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemsConversations;

/**
 * Simple event to notify listeners that the conversations of an item have been obtained
 *
 */
public class ItemConversationsObtainedEvent
{
    /**
     * Public fields read directly by subscribers; conversations is whatever the conversation
     * service returned for the item.
     */
    public Item item;
    public ItemsConversations conversations;

    public ItemConversationsObtainedEvent(final Item item,
                               final ItemsConversations conversations) {
        this.item = item;
        this.conversations = conversations;
    }
}
