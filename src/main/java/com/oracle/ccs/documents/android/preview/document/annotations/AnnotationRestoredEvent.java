/*
 * Event payload naming the file and the restored annotation's id in package-private fields.
 */
package com.oracle.ccs.documents.android.preview.document.annotations;

public class AnnotationRestoredEvent
{
    String fileId;
    String annotationId;

    public AnnotationRestoredEvent(String fileId, String annotationId)
    {
        this.fileId = fileId;
        this.annotationId = annotationId;
    }
}
