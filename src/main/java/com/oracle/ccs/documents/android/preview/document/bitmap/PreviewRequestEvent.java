/*
 * Bus event wrapping a preview request handler; page fragments check its file key and status.
 */
package com.oracle.ccs.documents.android.preview.document.bitmap;

public final class PreviewRequestEvent
{
   PreviewRequestHandlerImpl previewRequest;

   public PreviewRequestEvent( PreviewRequestHandlerImpl previewRequestHandlerImpl )
   {
      previewRequest = previewRequestHandlerImpl;
   }
}
