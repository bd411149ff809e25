/*
 * Event payload for a selected annotation, holding the preview object it belongs to and the
 * XChatInfo of its chat.
 */
package com.oracle.ccs.documents.android.preview.document.annotations;

import com.oracle.ccs.documents.android.preview.PreviewObject;

import welvatec.common.modules.chat.infos.XChatInfo;

public class AnnotationSelectedEvent
{
    public PreviewObject previewObject;
    public XChatInfo chatInfo;

    public AnnotationSelectedEvent(PreviewObject previewObject, XChatInfo chatInfo)
    {
        this.previewObject = previewObject;
        this.chatInfo = chatInfo;
    }
}
