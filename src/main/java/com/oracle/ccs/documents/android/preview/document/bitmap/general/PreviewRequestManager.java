package com.oracle.ccs.documents.android.preview.document.bitmap.general;

import androidx.collection.LruCache;

import com.oracle.ccs.documents.android.async.ScopedBus;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.ccs.documents.android.preview.document.bitmap.DownloadingFileKey;
import com.oracle.ccs.documents.android.preview.document.bitmap.PreviewImageLoadTarget;
import com.squareup.otto.Bus;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.PreviewStatus;

/**
 * Singleton manager for the preview page requests.
 * Registers and unregisters the classes that observe the status
 * of the {@link PreviewRequestHandlerImpl} objects.
 */
public class PreviewRequestManager
{
    /**
     * Process-wide instance shared by all preview screens.
     */
    public static PreviewRequestManager instance()
    {
        return SINGLETON;
    }

    public ScopedBus previewEventsBus;

    /**
     * The bus is resumed at once, so posts are delivered from the start.
     */
    public PreviewRequestManager()
    {
        previewEventsBus = new ScopedBus(new Bus());
        previewEventsBus.resume();
        previewEventsBus.register(this);
    }


    /**
     * Register objects listening to the events of the page request handlers.
     * The manager finds {@link PreviewRequestHandlerImpl} object associated
     * with the {@link DownloadingFileKey} and notifies the registered objects
     * about the page request status.
     * @param fileKey Downloaded file key
     * @param observers Objects that observe the state of the preview generation
     */
    public void register(DownloadingFileKey fileKey, Object... observers)
    {
        // Subscribes each observer, then posts the handler's current state. Observers registered
        // after a status update still get the latest status.
        for (Object observer : observers)
        {
            previewEventsBus.register(observer);
        }

        final PreviewRequestHandlerImpl requestsHandler = (PreviewRequestHandlerImpl) handlers.get(fileKey);

        if (requestsHandler != null)
        {
            // The post goes to every subscriber on the bus, not just the observers added here.
            previewEventsBus.post(new PreviewRequestEvent(requestsHandler));
        }
    }

    public void unregister(Object... observers)
    {
        for (Object observer : observers)
        {
            previewEventsBus.unregister(observer);
        }
    }

    public void post(Object event)
    {
        previewEventsBus.post(event);
    }

    /**
     * Generates preview and creates {@link PreviewRequestHandlerImpl} object to
     * request pages or thumbnails.
     * Delegates with a null status object, which makes the handler request the status itself.
     */
    public void generatePreview(PreviewObject previewObject, RequestContext requestContext)
    {
        generatePreview(previewObject, requestContext, null);
    }

    /**
     * Reuses the handler for this file key and restarts it; otherwise creates one.
     */
    public void generatePreview(PreviewObject previewObject,
                                RequestContext requestContext, final PreviewStatus previewStatus)
    {
        final DownloadingFileKey fileKey = previewObject.getDownloadingFileKey();
        final PreviewRequestHandler requestHandler = handlers.get(fileKey);

        if (requestHandler != null)
        {
            generatePreview(previewStatus, requestHandler);
        }
        else
        {
            PreviewRequestHandlerImpl newRequestHandler =
                    new PreviewRequestHandlerImpl(previewObject, requestContext);

            // Subscribes the handler so it gets page-selection events. It is not in the map yet,
            // so this posts no event.
            register(fileKey, newRequestHandler);
            generatePreview(previewStatus, newRequestHandler);
            // Added after starting. A status update during start is still posted through the
            // handler's own notifyUpdate.
            handlers.put(fileKey, newRequestHandler);
        }
    }

    /**
     * A given status is processed at once; null makes the handler request the status itself.
     */
    private void generatePreview(PreviewStatus previewStatus, PreviewRequestHandler requestHandler)
    {
        if (previewStatus != null)
            requestHandler.start(previewStatus);
        else
          requestHandler.restart();
    }


    /**
     * 0 when no handler exists for the file key, for example after it was stopped or pushed out of
     * the cache.
     */
    public int getCurrentPageCount(DownloadingFileKey fileKey)
    {
        final PreviewRequestHandler requestHandler = handlers.get(fileKey);

        if (requestHandler != null)
        {
            return requestHandler.getCurrentPageCount();
        }

        return 0;
    }

    /**
     * Unknown file keys are ignored, and the target gets no callback.
     */
    public void requestPage(
            final DownloadingFileKey fileKey, final int imageIndex,
            final PreviewImageLoadTarget previewImageLoadTarget)
    {
        final PreviewRequestHandler requestHandler = handlers.get(fileKey);

        if (requestHandler != null)
        {
            requestHandler.requestPage(imageIndex, previewImageLoadTarget);
        }
    }

    public void requestThumbnail(
            final DownloadingFileKey fileKey, final int imageIndex,
            final PreviewImageLoadTarget previewImageLoadTarget)
    {
        final PreviewRequestHandler requestHandler = handlers.get(fileKey);

        if (requestHandler != null)
        {
            requestHandler.requestThumbnail(imageIndex, previewImageLoadTarget);
        }
    }

    /**
     * Stops the status request and the download pool before removing the handler; an unknown key
     * is a no-op.
     */
    public void stopGeneratingPreview(DownloadingFileKey fileKey)
    {
        final PreviewRequestHandler requestHandler = handlers.get(fileKey);

        if (requestHandler != null)
        {
            requestHandler.cleanup();
        }

        handlers.remove(fileKey);
    }

    // Static instance
    private static final PreviewRequestManager SINGLETON = new PreviewRequestManager();

    // A cache of available request handlers
    private final LruCache<DownloadingFileKey, PreviewRequestHandler> handlers =
            new LruCache<DownloadingFileKey, PreviewRequestHandler>(MAX_HANDLERS)
            {
                @Override
                protected void entryRemoved(boolean evicted, DownloadingFileKey key,
                                            PreviewRequestHandler oldValue, PreviewRequestHandler newValue)
                {
                    if (evicted)
                    {
                        oldValue.cleanup();
                        previewEventsBus.unregister(oldValue);
                    }
                }
            };

    // Max number of request handlers available
    private static final int MAX_HANDLERS = 6;

}
