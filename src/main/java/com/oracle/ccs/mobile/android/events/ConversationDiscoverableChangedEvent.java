/*
 * Carries a single conversation info in a final field set by the constructor, and no other data.
 */
package com.oracle.ccs.mobile.android.events;

import welvatec.common.modules.conversation.infos.XConversationInfo;

public class ConversationDiscoverableChangedEvent
{
    public final XConversationInfo conversation;

    //region -- Construction --
    public ConversationDiscoverableChangedEvent(XConversationInfo conversation)
    {
        this.conversation = conversation;
    }
    //endregion
}
