package com.oracle.ccs.documents.android.preview.document.bitmap;

import androidx.collection.LruCache;

import com.oracle.ccs.documents.android.async.ScopedBus;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.squareup.otto.Bus;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.PreviewStatus;

/**
 * This class manages all PreviewRequestHandlers. It keeps only several of them in its internal cache.
 *
 */
public class PreviewRequestManager {
  /**
   * At most 6 handlers are kept. Inserting a 7th evicts the least recently used.
   */
  private static final int MAX_HANDLERS = 6;
  private static final PreviewRequestManager SINGLETON = new PreviewRequestManager();

  public ScopedBus previewEventsBus;
  private final LruCache<DownloadingFileKey, PreviewRequestHandler> handlers =
          new LruCache<DownloadingFileKey, PreviewRequestHandler>(MAX_HANDLERS) {
    @Override
    protected void entryRemoved(boolean evicted, DownloadingFileKey key, PreviewRequestHandler oldValue,
                                PreviewRequestHandler newValue) {
      if (evicted) {
        oldValue.cleanup();
        previewEventsBus.unregister(oldValue);
      }
    }
  };

  public PreviewRequestManager() {
    previewEventsBus = new ScopedBus(new Bus());
    previewEventsBus.resume();
    previewEventsBus.register(this);
  }

  /**
   * Returns instance of the PreviewRequestManager
   */
  public static PreviewRequestManager instance() {
    return SINGLETON;
  }

  /**
   * If a handler already exists for the key, its current state is posted so that new subscribers
   * catch up without waiting for the next update.
   */
  public void register(DownloadingFileKey key, Object... subscribers) {
    for (Object subscriber : subscribers) {
      previewEventsBus.register(subscriber);
    }

    PreviewRequestHandlerImpl previewRequesthandler = (PreviewRequestHandlerImpl) handlers.get(key);
    if (previewRequesthandler != null) {
      PreviewRequestEvent event = new PreviewRequestEvent(previewRequesthandler);
      previewEventsBus.post(event);
    }
  }

  public void unregister(Object... subscribers) {
    for (Object subscriber : subscribers) {
      previewEventsBus.unregister(subscriber);
    }
  }

  public void post(Object event) {
    previewEventsBus.post(event);
  }

  /**
   * Call generatePreview method. If PreviewStatus is null, the preview generation process will be restarted.
   * Otherwise the request is started with the given preview status.
   * @param previewObject, object data for which the preview needs be be generated.
   * @param requestContext sync request context.
   * @param previewStatus preview status to be used to avoid preview roundtrip
   */
  public void generatePreview(PreviewObject previewObject, RequestContext requestContext, PreviewStatus previewStatus) {
    DownloadingFileKey key = previewObject.getDownloadingFileKey();

    PreviewRequestHandler previewRequestHandler = handlers.get(key);
    // An existing handler is reused and restarted. The requestContext passed here is not used on
    // this path.
    if (previewRequestHandler != null) {
      restartOrStartGeneratingPreview(previewStatus, previewRequestHandler);
    } else {
      PreviewRequestHandlerImpl previewRequestHandlerImpl =
              new PreviewRequestHandlerImpl(previewObject, requestContext);
      // The new handler is registered on the bus before starting, so it receives page-select
      // events. The lookup inside register finds no handler yet, so nothing is posted there.
      register(key, previewRequestHandlerImpl);
      restartOrStartGeneratingPreview(previewStatus, previewRequestHandlerImpl);
      // The handler is cached only after it has started.
      handlers.put(key, previewRequestHandlerImpl);
    }
  }

  private void restartOrStartGeneratingPreview(PreviewStatus previewStatus, PreviewRequestHandler previewRequestHandler) {
    if (previewStatus != null) {
      previewRequestHandler.start(previewStatus);
    } else {
      previewRequestHandler.restart();
    }
  }

  public void generatePreview(PreviewObject previewObject, RequestContext requestContext) {
    generatePreview(previewObject, requestContext, null);
  }

  /**
   * Get current number of pages which are pre-processed.
   */
  public int getCurrentPageCount(DownloadingFileKey key) {
    PreviewRequestHandler previewRequestHandler = handlers.get(key);
    if (previewRequestHandler != null) {
      return previewRequestHandler.getCurrentPageCount();
    }
    // Returns 0 for an unknown key.
    return 0;
  }

  public void requestPage(DownloadingFileKey key, int pageIndex, PreviewImageLoadTarget target) {
    PreviewRequestHandler previewRequestHandler = handlers.get(key);
    // For an unknown key the request is dropped and the target is never called.
    if (previewRequestHandler != null) {
      previewRequestHandler.requestPage(pageIndex, target);
    }
  }

  public void requestThumbnail(DownloadingFileKey key, int pageIndex, PreviewImageLoadTarget target) {
    PreviewRequestHandler previewRequestHandler = handlers.get(key);
    if (previewRequestHandler != null) {
      previewRequestHandler.requestThumbnail(pageIndex, target);
    }
  }

  /**
   * Stop generating preview and preview handler will be removed from cache.
   */
  public void stopGeneratingPreview(DownloadingFileKey key) {
    PreviewRequestHandler previewRequestHandler = handlers.get(key);
    if (previewRequestHandler != null) {
      previewRequestHandler.cleanup();
    }
    // Removal runs even when no handler was found.
    this.handlers.remove(key);
  }

}
