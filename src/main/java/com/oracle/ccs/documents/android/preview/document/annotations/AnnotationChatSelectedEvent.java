/*
 * Event payload holding the XChatInfo of a selected annotation chat.
 */
package com.oracle.ccs.documents.android.preview.document.annotations;

import welvatec.common.modules.chat.infos.XChatInfo;

public class AnnotationChatSelectedEvent
{
    public XChatInfo chatInfo;

    public AnnotationChatSelectedEvent(XChatInfo chatInfo)
    {
        this.chatInfo = chatInfo;
    }
}
