/*
 * Carries one conversation id and a single chat ordinal, unlike ChatReadEvent, which takes a list
 * of ordinals.
 */
package com.oracle.ccs.mobile.android.events;

import welvatec.core.id.XObjectID;

public class ChatUnreadEvent
{
    public XObjectID conversationId;
    public int chatOrdinal;

    //region -- Construction --
    public ChatUnreadEvent(XObjectID conversationId, int chatOrdinal)
    {
        this.conversationId = conversationId;
        this.chatOrdinal = chatOrdinal;
    }
    //endregion
}
