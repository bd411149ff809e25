/*
 * Holds a chat's info in a public, reassignable field set by the constructor.
 */
package com.oracle.ccs.mobile.android.events;

import welvatec.common.modules.chat.infos.XChatInfo;

public class ChatUpdatedEvent
{
    public XChatInfo chatInfo;

    //region -- Construction --
    public ChatUpdatedEvent(XChatInfo chatInfo)
    {
        this.chatInfo = chatInfo;
    }
    //endregion
}
