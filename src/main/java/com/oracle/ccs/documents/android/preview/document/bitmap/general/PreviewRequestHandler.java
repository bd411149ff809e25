package com.oracle.ccs.documents.android.preview.document.bitmap.general;

import com.oracle.ccs.documents.android.preview.document.bitmap.BitmapPreviewUtils;
import com.oracle.ccs.documents.android.preview.document.bitmap.PreviewImageLoadTarget;

import oracle.webcenter.sync.data.PreviewStatus;

/**
 * Loads preview pages and thumbnails for one file revision. Page and thumbnail indexes are
 * zero-based.
 */
public interface PreviewRequestHandler
{
     /**
      * Initial until started; Running while the server status is being polled; Finished when the
      * last status arrives; Error with getError set; Stopped makes requests, status updates and
      * errors be ignored.
      */
     enum Status
    {
        Initial, Running, Error, Finished, Stopped

    }

    /**
     * Initializes the request handler with the {@link PreviewStatus}
     * that was returned by REST API call.
     * If the status is null, then the status is requested within the handler.
     * @param initialPreviewStatus initial preview status, may be null
     */
      void start(PreviewStatus initialPreviewStatus);

    /**
     * Restarts generating preview for the registered file.
     * Reports an error if the file is either virus infected or blocked,
     * otherwise requests the preview status from the server.
     */
      void restart();

    /**
     * @return handlers status.
     */
      Status getStatus();

    /**
     * Returns error information associated with the preview
     * if the state is Error.
     */
      BitmapPreviewUtils.PreviewError getError();

    /**
     * Returns a number of pages for which previews have been generated.
     * It is possible, that there are more images on the server that can be
     * progressively downloaded if the user navigates to them.
     */
      int getCurrentPageCount();

    /**
     * Returns a number of thumbnails for which previews have been generated.
     */
      int getCurrentThumbnailCount();

    /**
     * Requests full size page preview. Attaches the load target to the page,
     * tries to load the image from disk cache, and
     * downloads the image from the server if it was not cached on the device.
     * To avoid excessive caching, the handler only keeps images
     * within a small window around the requested page.
     * @param imageIndex Page index
     * @param previewImageLoadTarget Image load target
     */
      void requestPage(final int imageIndex, final PreviewImageLoadTarget previewImageLoadTarget);

    /**
     * Requests page thumbnail preview. Attaches the load target to the thumbnail,
     * tries to load the image from disk cache, and
     * downloads the image from the server if it was not cached on the device.
     * To avoid excessive caching, the handler only keeps images
     * within a window around the requested thumbnail.
     * @param imageIndex Page index
     * @param previewImageLoadTarget Image load target.
     */
      void requestThumbnail(final int imageIndex, final PreviewImageLoadTarget previewImageLoadTarget);
      /**
       * Cancels the pending status request and shuts down downloads. start and restart call it
       * first, so it may run more than once.
       */
      void cleanup();
}
