/*
 * Event payload for a failed annotation creation, holding the preview object it was made on and
 * the SyncAsyncTaskFailure that describes the failure.
 */
package com.oracle.ccs.documents.android.preview.document.annotations;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.preview.PreviewObject;

public class AnnotationCreateErrorEvent
{
    public SyncAsyncTaskFailure failure;
    public PreviewObject previewObject;

    public AnnotationCreateErrorEvent(PreviewObject previewObject, SyncAsyncTaskFailure failure)
    {
        this.previewObject = previewObject;
        this.failure = failure;
    }
}
