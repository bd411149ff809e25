/*
 * Carries a conversation id with a list of chat ordinals; the list reference is stored as passed,
 * so later changes by the sender show through.
 */
package com.oracle.ccs.mobile.android.events;

import java.util.List;

import welvatec.core.id.XObjectID;

public class ChatReadEvent
{
    public XObjectID conversationId;
    public List<Integer> chatOrdinals;

    //region -- Construction --
    public ChatReadEvent(XObjectID conversationId, List<Integer> chatOrdinals)
    {
        this.conversationId = conversationId;
        this.chatOrdinals = chatOrdinals;
    }
    //endregion
}
