/*
 * Pairs conversation enter/exit info with an IActivityCallback.EnterExitType value, so one event
 * class serves every enter/exit type value; both fields are final.
 */
package com.oracle.ccs.mobile.android.events;

import com.oracle.ccs.mobile.android.bc.IActivityCallback;

import welvatec.common.modules.conversation.infos.XConversationEnterExitInfo;

public class ConversationPresenceChangedEvent
{
    public final XConversationEnterExitInfo info;
    public final IActivityCallback.EnterExitType type;

    //region -- Construction --
    public ConversationPresenceChangedEvent(XConversationEnterExitInfo info, IActivityCallback.EnterExitType type)
    {
        this.info = info;
        this.type = type;
    }
    //endregion
}
