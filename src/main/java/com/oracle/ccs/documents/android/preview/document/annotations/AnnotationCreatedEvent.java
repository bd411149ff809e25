/*
 * Event payload for a created annotation: the preview object, the new annotation id, and the
 * isNewConversation flag telling whether it began a new conversation.
 */
package com.oracle.ccs.documents.android.preview.document.annotations;

import com.oracle.ccs.documents.android.preview.PreviewObject;

public class AnnotationCreatedEvent
{
    public PreviewObject previewObject;
    public String annotationId;
    public boolean isNewConversation;

    public AnnotationCreatedEvent(PreviewObject previewObject, String annotationId, boolean isNewConversation)
    {
        this.previewObject = previewObject;
        this.annotationId = annotationId;
        this.isNewConversation = isNewConversation;
    }
}
