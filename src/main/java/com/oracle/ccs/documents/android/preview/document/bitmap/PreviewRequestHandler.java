package com.oracle.ccs.documents.android.preview.document.bitmap;

import oracle.webcenter.sync.data.PreviewStatus;

/**
 * One handler per document revision. It follows preview generation status and loads page and
 * thumbnail images on demand. Page indexes are 0-based.
 */
public interface PreviewRequestHandler {
  /**
   * Status of pre-processing process based on status notifications.
   */
  static enum Status {
    Initial,
    Running,
    Error,
    Finished,
    /**
     * Once the status is Stopped, the implementation ignores new requests and status callbacks.
     */
    Stopped
  }

  /**
   * Enum with all possible errors.
   */
  static enum PreviewError {
    UserNotLoggedIn,
    Unauthorized,
    NetworkDown,
    ServerUnreachable,
    AccessDenied,
    PreviewNotAvailable,
    PreviewTimedOut,
    PreviewNotSupported,
    DocumentPreviewError,
    FileInfected,
    FileNotFound,
    ServerError,
    ItemTrashed,
    ImageNotAvailable,
    Unspecified,
    /**
     * BillingLimit is reported only for a sync failure recognised as a billing exception. Other
     * sync failures fall back to ImageNotAvailable.
     */
    Canceled, BillingLimit
  }


  /**
   * Start preview request with an initial status..
   * @param initialStatus - initial status
   */
  void start(PreviewStatus initialStatus);

  /**
   * Restarts the preview retrieval process. Initiate connection with preview srv if needed.
   */
  void restart();

  /**
   * Get the current status of the request.
   * @return status of the request
   */
  Status getStatus();

  /**
   * Get error. Status need to be Error.
   * @return error for the failed preview request.
   */
  PreviewError getError();

  /**
   * Current number of pages before the preview generation is completely finished.
   * @return number of pages available.
   */
  int getCurrentPageCount();

  /**
   * Current number of thumbnails before the preview generation is completely finished.
   * @return number of thumbnails available.
   */
  int getCurrentThumbnailCount();

  /**
   * Request preview image for a given page.
   * @param pageIndex - page index.
   * @param target - target to receive callback once image is loaded.
   */
  void requestPage(int pageIndex, PreviewImageLoadTarget target);

  /**
   * Request thumbnail image for a given page.
   * @param pageIndex - page index.
   * @param target - target to receive callback once image is loaded.
   */
  void requestThumbnail(int pageIndex, PreviewImageLoadTarget target);

  /**
   * Cleanup resources and process no longer needed.
   */
  void cleanup();

}
