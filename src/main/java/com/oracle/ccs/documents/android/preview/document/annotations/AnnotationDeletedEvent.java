/*
 * Event payload identifying a deleted annotation by file, version, chat and conversation ids in
 * package-private final fields. The constructor takes chatId before conversationId.
 */
package com.oracle.ccs.documents.android.preview.document.annotations;

public class AnnotationDeletedEvent
{
    final String fileId;
    final String versionId;
    final String conversationId;
    final String chatId;

    public AnnotationDeletedEvent(String fileId, String versionId, String chatId, String conversationId)
    {
        this.fileId = fileId;
        this.versionId = versionId;
        this.conversationId = conversationId;
        this.chatId = chatId;
    }

}
