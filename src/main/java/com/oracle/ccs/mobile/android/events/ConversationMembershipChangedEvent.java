/*
 * Reports a conversation together with lists of added and removed users; both lists are stored by
 * reference without checks, so either may be null or empty as the sender passes it.
 */
package com.oracle.ccs.mobile.android.events;

import java.util.List;

import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.user.infos.XUserInfo;

public class ConversationMembershipChangedEvent
{
    public XConversationInfo conversation;
    public List<XUserInfo> added;
    public List<XUserInfo> removed;

    //region -- Construction --
    public ConversationMembershipChangedEvent(XConversationInfo conversation, List<XUserInfo> added, List<XUserInfo> removed)
    {
        this.conversation = conversation;
        this.added = added;
        this.removed = removed;
    }
    //endregion
}
