/*
 * Wraps a chat's info; the public bLiked and userID fields are not set by the constructor and stay
 * false and null unless assigned.
 */
package com.oracle.ccs.mobile.android.events;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.core.id.XObjectID;

public class ChatCreatedEvent
{
    public XChatInfo chatInfo;
    public boolean bLiked;
    public XObjectID userID;

    //region -- Construction --
    public ChatCreatedEvent(XChatInfo chatInfo)
    {
        this.chatInfo = chatInfo;
    }
    //endregion
}
