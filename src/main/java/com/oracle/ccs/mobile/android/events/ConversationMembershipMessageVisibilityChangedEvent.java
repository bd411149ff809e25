/*
 * Pairs a conversation info with the boolean bHidden passed by the sender; both fields are public
 * and can be reassigned.
 */
package com.oracle.ccs.mobile.android.events;

import welvatec.common.modules.conversation.infos.XConversationInfo;

public class ConversationMembershipMessageVisibilityChangedEvent
{
    public XConversationInfo conversation;
    public boolean bHidden;

    //region -- Construction --
    public ConversationMembershipMessageVisibilityChangedEvent(XConversationInfo conversation, boolean bHidden)
    {
        this.conversation = conversation;
        this.bHidden = bHidden;
    }
    //endregion
}
