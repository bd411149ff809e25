/*
 * Wraps a preview request handler so bus subscribers can read its current status, counts and
 * error.
 */
package com.oracle.ccs.documents.android.preview.document.bitmap.general;

/**
 * Page preview request event.
 */
public final class PreviewRequestEvent
{
    public PreviewRequestEvent(PreviewRequestHandlerImpl previewRequest)
    {
        this.previewRequest = previewRequest;
    }

    PreviewRequestHandlerImpl previewRequest;
}
