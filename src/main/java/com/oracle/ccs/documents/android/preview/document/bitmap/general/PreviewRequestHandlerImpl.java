/*
 * Drives preview generation for one file revision: it asks the server for preview status, tracks
 * page and thumbnail renditions in two index-keyed maps, and serves image requests from memory, a
 * shared disk cache or a prioritized download pool. A status task reports renditions through
 * onStatusUpdate, which fills PageInfo entries and posts an event to the manager's bus. Views call
 * requestPage or requestThumbnail, which attach a weak target and keep bytes only for a window of
 * indexes around the request. start or restart must run first, because init creates the download
 * executor that cache misses submit to.
 */
package com.oracle.ccs.documents.android.preview.document.bitmap.general;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.async.AsyncFutureTask;
import com.oracle.ccs.documents.android.async.BackgroundExecutors;
import com.oracle.ccs.documents.android.image.ImageDiskCache;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.ccs.documents.android.preview.document.bitmap.BitmapPreviewUtils;
import com.oracle.ccs.documents.android.preview.document.bitmap.PreviewImageLoadTarget;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.PreviewPageInfo;
import oracle.webcenter.sync.data.PreviewStatus;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.data.VirusScanEnum;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Loads information about the pages in the document, creates a list of
 * {@link PageInfo} objects that hold image data for each page.
 * The inner class {@link PageInfo} provides a mechanism for both getting
 * the preview page from cache, or from the server.
 */

    public class PreviewRequestHandlerImpl implements PreviewRequestHandler, PreviewStatusTask.PreviewStatusCallback
    {
        /**
         * A server download for one page or thumbnail, ordered in the download queue by distance
         * from the currently selected page.
         */
        final private class DownloadPreviewTask extends AsyncFutureTask<byte[]> implements Comparable<DownloadPreviewTask>
        {

            /**
             * Lower values run first in the priority queue; the value is only recomputed by
             * updatePriority, so a task already in the queue must be removed and reinserted to
             * move.
             */
            private int priority;
            private final PageInfo pageInfo;

            DownloadPreviewTask(
                    PageInfo pageInfo, ResourceId fileResourceId,
                    String revisionId, boolean docsItem, final RequestContext requestContext)
            {
                super(new DownloadPreviewCallable(fileResourceId, revisionId,
                        docsItem, pageInfo.previewPageInfo,
                        pageInfo.previewKey, requestContext));
                this.pageInfo = pageInfo;
                updatePriority();
            }

            /**
             * Pages weigh five times more per step of distance than thumbnails; with current page
             * 2, page 4 gets 5*2=10 and thumbnail 8 gets 1*6=6, so that thumbnail is downloaded
             * first.
             */
            void updatePriority()
            {
                priority = (pageInfo.isThumbnail ? 1 : 5) *
                        Math.abs(pageInfo.getPageIndex() - currentPageNumber);
            }

            /**
             * Hands the finished or failed download back to its PageInfo, which reads the result
             * through get().
             */
            @Override
            protected void onDone()
            {
                pageInfo.onImageLoadComplete(this);
            }

            @Override
            public int compareTo(DownloadPreviewTask o)
            {
                return priority - o.priority;
            }
        }

        /**
         * State for one page or thumbnail index: its server rendition, the bytes held in memory,
         * the pending load and the view waiting for it.
         */
        final class PageInfo implements ImageDiskCache.GetCompletionHandler<byte[]>
        {
            /**
             * previewPageInfo is null for a placeholder made by requestPage or requestThumbnail
             * before the status lists that index; updateRenditions fills it in later.
             */
            private PageInfo(final PreviewPageInfo previewPageInfo, final boolean isThumbnail)
            {
                this.previewPageInfo = previewPageInfo;
                this.isThumbnail = isThumbnail;
            }

            /**
             * Builds a thumbnail entry from a server thumbnail error; when the flag is true,
             * attachTarget reports ImageNotAvailable instead of loading.
             */
            private PageInfo(final boolean isThumbError, final PreviewPageInfo previewPageInfo)
            {
                this(previewPageInfo, true);
                this.isThumbError = isThumbError;
            }

            /**
             * Server page ids start one above the index used here, so pageId 1 maps to index 0;
             * placeholders without rendition info return -1.
             */
            int getPageIndex()
            {
                return previewPageInfo != null ? previewPageInfo.pageId - 1 : -1;
            }

            boolean isThumbnailImage()
            {
                return isThumbnail;
            }

            PreviewPageInfo getPreviewPageInfo()
            {
                return previewPageInfo;
            }

            /**
             * Delivers the image at once when its bytes are in memory, reports the thumbnail error
             * if there is one, and otherwise remembers the target and starts a load unless one is
             * running or the rendition is not yet known.
             */
            public void attachTarget(PreviewImageLoadTarget loadTarget)
            {
                // Drops any earlier target first, so only the most recent caller for this index is
                // notified.
                target.clear();

                if (cachedImage != null)
                {
                    loadTarget.onImageLoaded(decodeBitmap(cachedImage, isThumbnail));
                }
                else
                    if (isThumbError)
                    {
                        loadTarget.onImageLoadError(BitmapPreviewUtils.PreviewError.ImageNotAvailable);
                    }
                    else
                    {
                        // Held weakly so the handler does not keep a discarded view alive; if the
                        // view is collected, the loaded bytes are still kept in cachedImage.
                        target = new WeakReference<PreviewImageLoadTarget>(loadTarget);

                        if (task == null && previewPageInfo != null)
                        {
                            sendLoadImageRequest();
                        }

                    }
            }

            /**
             * Requires previewPageInfo to be set; the disk cache answers through onDiskCacheHit or
             * onDiskCacheMiss.
             */
            private void sendLoadImageRequest()
            {
                @SuppressWarnings("ConstantConditions")
                final PreviewKey previewKey =
                        new PreviewKey(
                                previewObject.getResourceId(),
                                previewObject.getRevisionId(),
                                previewPageInfo.renditionName);

                // Kept so hasCachedPagePreview can later ask the disk cache about this index.
                this.previewKey = previewKey;
                task = getDiskCache().getBytesAsync(previewKey, this);
            }

            @Override
            public void onDiskCacheMiss()
            {
                LOGGER.log(Level.FINE, "Sending request for page " + getPageIndex() +
                        " thumbnail: " +isThumbnailImage());
                // The download replaces the disk cache task, so task stays non-null while any load
                // for this entry is pending, which stops updateCache and attachTarget from sending
                // it twice.
                task = new DownloadPreviewTask(
                        this, previewObject.getResourceId(),
                        previewObject.getRevisionId(),
                        previewObject.isDocsItem(), requestContext);

                // downloadExecutor is null after cleanup()
                if (downloadExecutor != null)
                {
                    downloadExecutor.execute(task);
                }
            }

            /**
             * The data argument is not used; the bytes are read from the task's get() in
             * onImageLoadComplete.
             */
            @Override
            public void onDiskCacheHit(byte[] data)
            {
               onImageLoadComplete(task);
            }

            /**
             * Shared completion path for disk cache hits and downloads; the target is taken and
             * cleared before anything else, so it is notified at most once.
             */
            public void onImageLoadComplete(final FutureTask<byte[]> task)
            {
                // Clearing the pending task lets a later attachTarget or updateCache request this
                // index again if its bytes are dropped.
                this.task = null;

                final PreviewImageLoadTarget target = this.target.get();
                this.target.clear();

                // A stopped handler stores nothing and notifies no one, although the target has
                // already been released.
                if (status == Status.Stopped)
                {
                    return;
                }

                // Interrupted and cancelled loads are ignored without notifying the target; only
                // an ExecutionException is reported, mapped from its cause to a PreviewError.
                try
                {
                    //noinspection ConstantConditions
                    cachedImage = task.get();
                    if (target != null)
                    {

                        target.onImageLoaded(decodeBitmap(cachedImage, isThumbnail));
                    }
                }
                catch (InterruptedException e)
                {
                    // thread interrupted
                }
                catch (CancellationException e)
                {
                    // task cancelled
                }
                catch (ExecutionException e)
                {
                    if (target != null)
                    {
                        target.onImageLoadError(BitmapPreviewUtils.toPreviewError(e.getCause()));
                    }
                }

            }

            @Override
            public String toString()
            {
                return (isThumbnail ? "thumbnail " : "page ") + getPageIndex();
            }

            /**
             * Starts as an empty reference so get() returns null until a target is attached.
             */
            private WeakReference<PreviewImageLoadTarget> target =
                    new WeakReference<PreviewImageLoadTarget>(null);

            /**
             * In-memory image bytes; updateCache sets this to null when the index leaves the
             * window, while the disk cache copy stays.
             */
            private byte[] cachedImage;
            private FutureTask<byte[]> task;
            private PreviewKey previewKey;
            private final boolean isThumbnail;
            private PreviewPageInfo previewPageInfo;
            private boolean isThumbError;
        }

        public RequestContext requestContext;
        public PreviewObject previewObject;

        /**
         * Reads the large thumbnail size and screen density once, for use when decoding every
         * image of this handler.
         */
        PreviewRequestHandlerImpl(PreviewObject previewObject, RequestContext requestContext)
        {
            this.previewObject = previewObject;
            this.requestContext = requestContext;

            final Resources resources = ContentApplication.appCtx().getResources();
            thumbnailSize = resources.getDimensionPixelSize(R.dimen.document_thumbnail_large);
            densityDpi = resources.getDisplayMetrics().densityDpi;

        }

        /**
         * Returns true only when the shared disk cache already exists, the page entry exists and a
         * load has been requested for it, since previewKey is set only then; it never creates the
         * cache.
         */
        public boolean hasCachedPagePreview(int pageIndex)
        {
            if (imageDiskCache != null)
            {
                if (pageInfo != null)
                {
                    final PageInfo page = pageInfo.get(pageIndex);
                    if (page != null)
                    {
                        if (page.previewKey != null)
                        {
                            return imageDiskCache.containsKey(page.previewKey);
                        }
                    }
                }
            }

            return false;
        }

        /**
         * A non-null status is handled as a Finished status task result, so the handler moves to
         * Finished without asking the server; a null status goes through restart instead.
         */
        @Override
        public void start(PreviewStatus initialPreviewStatus)
        {
            if (initialPreviewStatus == null)
            {
                restart();
            }
            else
            {
                LOGGER.log(Level.FINE, "PreviewRequestHandlerImpl : restart(initialPreviewStatus)");

                init();
                onStatusUpdate(new PreviewStatusTask.PreviewTaskState(
                        PreviewStatusTask.TaskState.Finished, initialPreviewStatus));
            }
        }

        /**
         * Infected or blocked files end in Error without creating an executor or contacting the
         * server.
         */
        @Override
        public void restart()
        {
            LOGGER.log(Level.FINE, "PreviewRequestHandlerImpl : restart");

            if (previewObject.isInfectedOrBlocked())
            {
                LOGGER.log(Level.FINE, "PreviewRequestHandlerImpl : blocked or virus infected!!!");
                onRequestError(
                        previewObject.getVirusScanStatus() == VirusScanEnum.INFECTED
                                ? BitmapPreviewUtils.PreviewError.FileInfected
                                : BitmapPreviewUtils.PreviewError.FileBlocked);
                return;
            }

            // Must run before the status task starts so that the old tasks are cancelled and the
            // maps are empty when the first update arrives.
            init();

            LOGGER.log(
                    Level.INFO, "Starting the preview request for the file {0}, revision {1}",
                    new Object[] {previewObject.getResourceId(), previewObject.getRevisionId()});

            status = Status.Running;

            previewStatusTask =
                    new PreviewStatusTask(
                            previewObject.getResourceId(), previewObject.getRevisionId(),
                            previewObject.isDocsItem(), this);

            previewStatusTask.setRequestContext(requestContext);

            // The status task reports back through onStatusUpdate and onRequestError.
            previewStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Resets the handler for a fresh request: cancels the old status task, replaces the
         * download executor and clears all page and thumbnail state.
         */
        private void init()
        {
            cleanup();

            // Each executor gets a distinct name from the shared counter, and it is fed from this
            // handler's priority queue so DownloadPreviewTask ordering applies.
            downloadExecutor = BackgroundExecutors.newFixedThreadPool(
                    "preview-request-" + (requestId++),
                    DOWNLOAD_THREADS, downloadQueue);

            maxPageIndex = -1;
            maxThumbIndex = -1;
            pageInfo.clear();
            thumbInfo.clear();
            currentPageNumber = 0;
        }

        @Override
        public Status getStatus()
        {
            return status;
        }

        @Override
        public BitmapPreviewUtils.PreviewError getError()
        {
            return previewError;
        }

        /**
         * maxPageIndex starts at -1, so this returns 0 until the status lists at least one page.
         */
        @Override
        public int getCurrentPageCount()
        {
            return maxPageIndex + 1;
        }

        @Override
        public int getCurrentThumbnailCount()
        {
            return maxThumbIndex + 1;
        }

        /**
         * Reacts only to selection events for this handler's file and revision; a changed page
         * reorders the downloads that have not started yet around it.
         */
        @Subscribe
        public void onPreviewSelectPage(
                final PreviewFragmentBitmap.PreviewSelectPageEvent event)
        {
            if (event.fileResourceId.equals(previewObject.getResourceId()) &&
                    StringUtils.equals(event.revisionId, previewObject.getRevisionId()))
            {
                if (currentPageNumber == event.selectedPage)
                {
                    return;
                }

                currentPageNumber = event.selectedPage;

                final ArrayList<Runnable> queueContents =
                        new ArrayList<Runnable>(downloadQueue.size());

                // Only tasks still waiting in the queue are drained; running downloads keep going.
                downloadQueue.drainTo(queueContents);

                // The cast holds only as long as nothing but DownloadPreviewTask is submitted to
                // this executor.
                for (final Runnable r : queueContents)
                {
                    ((DownloadPreviewTask) r).updatePriority();
                    // re-queue so the task is ordered by its new priority
                    downloadExecutor.execute(r);
                }

            }
        }

        /**
         * Ignored once stopped; a null target throws NullPointerException from Validate.notNull.
         */
        @Override
        public void requestPage(final int imageIndex, final PreviewImageLoadTarget previewImageLoadTarget)
        {
            if (status == Status.Stopped)
            {
                return;
            }

            Validate.notNull(previewImageLoadTarget);

            PageInfo page = pageInfo.get(imageIndex);

            if (page == null)
            {
                // A placeholder lets the target wait for an index the status has not listed yet;
                // updateRenditions starts its load once the rendition arrives.
                page = new PageInfo(null, false);
                pageInfo.put(imageIndex, page);
            }

            page.attachTarget(previewImageLoadTarget);
            // Runs after attaching, so neighbours in the window are loaded and entries outside it
            // drop their bytes.
            updateCachedImages(imageIndex, false);
        }

        @Override
        public void requestThumbnail(
                final int imageIndex, final PreviewImageLoadTarget previewImageLoadTarget)
        {
            if (status == Status.Stopped)
            {
                return;
            }

            Validate.notNull(previewImageLoadTarget);
            LOGGER.log(Level.FINE, "Requesting thumbnail for page " +
                    imageIndex + ". Max index = " + maxThumbIndex);

            PageInfo page = thumbInfo.get(imageIndex);

            if (page == null)
            {
                page = new PageInfo(null, true);
                thumbInfo.put(imageIndex, page);
            }

            page.attachTarget(previewImageLoadTarget);
            updateCachedImages(imageIndex, true);
        }

        /**
         * Cancels work but leaves status, maps and counters unchanged; setting downloadExecutor to
         * null makes later cache misses skip the download.
         */
        @Override
        public void cleanup()
        {
            if (previewStatusTask != null)
            {
                previewStatusTask.cancel();
                previewStatusTask = null;
            }

            if (downloadExecutor != null)
            {
                downloadExecutor.shutdownNow();
                downloadExecutor = null;
            }
        }

        /**
         * Merges one server status into the maps; taking the maximum keeps the counts from
         * shrinking if a later status lists fewer renditions.
         */
        private void processStatus(final PreviewStatus status)
        {
            maxPageIndex = Math.max(
                    updateRenditions(status.getPageRenditions(), pageInfo, false),
                    maxPageIndex);

            maxThumbIndex = Math.max(updateRenditions(status.getThumbnailRenditions(),
                    thumbInfo, true), maxThumbIndex);

            // Each thumbnail error replaces any entry at its index, and a view already waiting on
            // the old entry is moved over so it gets ImageNotAvailable at once.
            for (PreviewPageInfo err : status.getThumbnailErrors())
            {
                PageInfo info = new PageInfo(true, err);
                PageInfo old = thumbInfo.get(info.getPageIndex());
                thumbInfo.put(info.getPageIndex(), info);
                PreviewImageLoadTarget waiting = old != null ? old.target.get() : null;
                if (waiting != null)
                {
                    old.target.clear();
                    info.attachTarget(waiting);
                }
            }
        }

        /**
         * Returns the highest index seen, or -1 for an empty list; new entries do not load until
         * requested or reached by updateCache, but placeholders that were already requested start
         * loading right away.
         */
        private int updateRenditions(
                final List<PreviewPageInfo> pageRenditions, SparseArray<PageInfo> rendition,
                boolean isThumb)
        {
            int maxIndex = -1;

            for (final PreviewPageInfo previewPageInfo : pageRenditions)
            {
                final Integer i = previewPageInfo.pageId - 1;
                PageInfo info = rendition.get(i);

                if (info == null)
                {
                    info = new PageInfo(previewPageInfo, isThumb);
                    rendition.put(i, info);
                }
                else
                {
                    // An entry that already has rendition info keeps it, so repeated status
                    // updates do not restart loads.
                    if (info.previewPageInfo == null)
                    {
                        info.previewPageInfo = previewPageInfo;
                        info.sendLoadImageRequest();
                    }
                }

                maxIndex = Math.max(maxIndex, i);
            }

            return maxIndex;
        }

        /**
         * Every update, including Progress, merges renditions and notifies observers, so the page
         * counts can grow while generation is still running.
         */
        @Override
        public void onStatusUpdate(final PreviewStatusTask.PreviewTaskState taskState)
        {
            LOGGER.log(Level.FINE, "PreviewRequestHandlerImpl : onStatusUpdate");

            if (status == Status.Stopped)
            {
                // we don't care about status updates
                return;
            }

            LOGGER.log(
                    Level.FINE,
                    "Updated status for preview; status " + status.toString());
            processStatus(taskState.previewStatus);

            switch (taskState.taskState)
            {
                case Finished:
                    status = Status.Finished;
                    break;
                // The stray semicolon is an empty statement, so Progress falls through to
                // Initialized and both set Running; other task states leave the status unchanged.
                case Progress:;
                case Initialized:
                    status = Status.Running;
                    break;
            }

            notifyUpdate();
        }

        /**
         * Moves to Error and keeps the error for getError; ignored once the handler is stopped.
         */
        @Override
        public void onRequestError(final BitmapPreviewUtils.PreviewError requestError)
        {
            if (status == Status.Stopped)
            {
                // we don't care about errors if task has been cancelled
                return;
            }

            status = Status.Error;
            previewError = requestError;
            notifyUpdate();
        }

        /**
         * Posts on the manager's bus, so only observers registered with PreviewRequestManager see
         * the change.
         */
        private void notifyUpdate()
        {
            LOGGER.log(Level.FINE, "PreviewRequestHandlerImpl : notifyUpdate");
            PreviewRequestManager.instance().post(new PreviewRequestEvent(this));
        }

        /**
         * Thumbnails use their own map, count and a window of 20 indexes; pages use a window of 5.
         */
        private void updateCachedImages(final int pageIndex, final boolean isThumbnail)
        {
            SparseArray<PageInfo> pageInfo = this.pageInfo;
            int maxIndex = maxPageIndex;
            int windowSize = PAGE_WINDOW_SIZE;

            if (isThumbnail)
            {
                pageInfo = thumbInfo;
                maxIndex = maxThumbIndex;
                windowSize = THUMB_WINDOW_SIZE;
            }

            updateCache(pageInfo, pageIndex, maxIndex, windowSize);
        }

        /**
         * Loops over every index from 0 to maxIndex so entries outside the window can free their
         * bytes, and loads in-window entries that have rendition info but neither bytes nor a
         * pending task.
         */
        private void updateCache(
                final SparseArray<PageInfo> pageInfo, final int imageIndex, final int maxIndex,
                final int windowSize)
        {
            // Half the window on each side, clamped to 0 and maxIndex; with window 5, index 3 and
            // maxIndex 10 this gives 1 to 5, and index 0 gives 0 to 2.
            final int low = imageIndex - (windowSize >> 1);
            final int high = imageIndex + (windowSize >> 1);
            final int first = Math.max(0, low);
            final int last = Math.min(high, maxIndex);

            // Starts at 0 and runs to maxIndex so entries outside the window can free their bytes.
            for (int i = 0; i <= maxIndex; i++)
            {
                final PageInfo pageInfoItem = pageInfo.get(i);
                if (pageInfoItem == null || pageInfoItem.previewPageInfo == null)
                {
                    // skipping...
                    continue;
                }

                // Dropping the bytes does not cancel a pending load for that index.
                if (i < first || i > last)
                {
                    // image not in the window
                    pageInfoItem.cachedImage = null;
                    continue;
                }

                if (pageInfoItem.cachedImage != null || pageInfoItem.task != null)
                {
                    // we have already sent the requests for this image
                    continue;
                }

                pageInfoItem.sendLoadImageRequest();
            }
        }

        /**
         * The maximum texture size is kept in a static field shared by all handlers; the previous
         * value is passed back in on each decode.
         */
        private Bitmap decodeBitmap(final byte[] image, final boolean isThumbnail)
        {
            maxTextureSize = BitmapPreviewUtils.calculateMaxTextureSize(maxTextureSize);
            return BitmapPreviewUtils.decodeBitmap(
                    maxTextureSize, image, isThumbnail, thumbnailSize,
                    densityDpi);
        }


        /**
         * At most four downloads run at once for each handler.
         */
        private static final int DOWNLOAD_THREADS = 4;
        private static final Logger LOGGER = LogUtil.getLogger(PreviewRequestHandlerImpl.class);
        private static int requestId = 1;
        /**
         * Created lazily by getDiskCache and shared by all handlers.
         */
        private static ImageDiskCache<PreviewKey> imageDiskCache;
        private static int maxTextureSize = 0;

        private PreviewStatusTask previewStatusTask;
        private Status status = Status.Initial;
        private int maxPageIndex = -1;
        private int maxThumbIndex = -1;
        private final SparseArray<PageInfo> pageInfo = new SparseArray<PageInfo>();
        private final SparseArray<PageInfo> thumbInfo = new SparseArray<PageInfo>();
        private BitmapPreviewUtils.PreviewError previewError;
        /**
         * Selected page index, used by DownloadPreviewTask to compute download priority.
         */
        private int currentPageNumber = 0;
        private ExecutorService downloadExecutor;
        private int thumbnailSize;
        private int densityDpi;

        private static final int PAGE_WINDOW_SIZE = 5;
        private static final int THUMB_WINDOW_SIZE = 20;


        /**
         * PriorityBlockingQueue has no size limit, so 10 is only the initial capacity; the same
         * queue is passed to each executor that init creates.
         */
        private PriorityBlockingQueue<Runnable> downloadQueue =
                new PriorityBlockingQueue<Runnable>(10);

        private static final long CACHE_IMAGE_CAPACITY = 20971520L; // 20 MB

        /**
         * Synchronized so concurrent callers create a single shared cache of up to 20 MB.
         */
        synchronized public static ImageDiskCache<PreviewKey> getDiskCache()
        {
            if (imageDiskCache == null)
            {
                imageDiskCache =
                        new ImageDiskCache<PreviewKey>("pagePreviews", CACHE_IMAGE_CAPACITY);
            }

            return imageDiskCache;
        }
    }
