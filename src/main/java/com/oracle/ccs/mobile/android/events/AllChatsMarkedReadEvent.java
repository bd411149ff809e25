/*
 * Holds the conversation id that a mark-all-read notification refers to, in a public mutable
 * field.
 */
package com.oracle.ccs.mobile.android.events;

import welvatec.core.id.XObjectID;

public class AllChatsMarkedReadEvent
{
    public XObjectID conversationId;

    //region -- Construction --
    public AllChatsMarkedReadEvent(XObjectID conversationId)
    {
        this.conversationId = conversationId;
    }
    //endregion
}
