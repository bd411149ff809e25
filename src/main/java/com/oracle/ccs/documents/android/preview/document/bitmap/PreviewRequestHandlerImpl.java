/*
 * Tracks preview generation for one document revision and lazily loads its page and thumbnail
 * images. A PreviewStatusTask reports renditions through onStatusUpdate or onRequestError,
 * processStatus records them in per-index PageInfo entries, and notifyUpdate posts a
 * PreviewRequestEvent on the manager's bus. requestPage and requestThumbnail attach a weakly held
 * target to an entry and keep image bytes only for a window of indices around the request. A load
 * first asks the shared disk cache and, on a miss, queues a DownloadPreviewTask on a four-thread
 * executor whose priority queue favours work near the selected page. init creates that executor,
 * and cleanup cancels the status task and shuts the executor down.
 */
package com.oracle.ccs.documents.android.preview.document.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.async.AsyncFutureTask;
import com.oracle.ccs.documents.android.async.BackgroundExecutors;
import com.oracle.ccs.documents.android.image.ImageDiskCache;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.ccs.documents.android.util.ConnectivityUtils;
import com.oracle.ccs.documents.android.util.GraphicsUtil;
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
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.SyncIOException;
import oracle.webcenter.sync.exception.UnauthorizedException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Implements the status callback so the status task reports progress and errors straight into this
 * handler.
 */
public class PreviewRequestHandlerImpl implements PreviewRequestHandler, PreviewStatusTask.PreviewStatusCallback {
  private static final Logger LOGGER = LogUtil.getLogger(PreviewRequestHandlerImpl.class);

  /**
   * Window widths for updateCache, which keeps windowSize >> 1 entries on each side: 2 for pages,
   * 10 for thumbnails.
   */
  private static final int PAGE_WINDOW_SIZE = 5;
  private static final int THUMB_WINDOW_SIZE = 20;
  /**
   * Static counter shared by all handlers, used only to give each executor created by init its own
   * name.
   */
  private static int requestId = 1;
  /**
   * Once Stopped, requests, status callbacks and image completions all return early.
   */
  private Status status = Status.Initial;

  // max page and thumbnail index received
  private int maxPageIndex = -1;
  /**
   * -1 means nothing received yet; the current counts are these values plus one.
   */
  private int maxThumbIndex = -1;

  /**
   * Disk cache for page images.
   */
  private static ImageDiskCache<PreviewKey> imageDiskCache;

  /**
   * Created on first use and shared by every handler; synchronized so that concurrent first calls
   * build only one cache.
   */
  public static synchronized ImageDiskCache<PreviewKey> getDiskCache() {
    if (imageDiskCache == null) {
      imageDiskCache = new ImageDiskCache<>("pagePreviews", 20 * 1024 * 1024);
    }
    return imageDiskCache;
  }

  /**
   * True only when the shared cache exists, the page has an entry, that entry has already built
   * its key and the cache holds that key.
   */
  public boolean hasCachedPagePreview(int pageNum) {
    if (imageDiskCache == null) {
      return false;
    }
    if (pageInfo == null) {
      return false;
    }
    PageInfo info = pageInfo.get(pageNum);
    if (info == null) {
      return false;
    }
    // previewKey is set only by sendLoadImageRequest, so a page that was never loaded has no key
    // to look up.
    if (info.previewKey == null) {
      return false;
    }
    return imageDiskCache.containsKey(info.previewKey);
  }


  /**
   * Handed to the status task and to every download task.
   */
  public RequestContext requestContext;

  // previewObject data
  public PreviewObject previewObject;
  // SparseArray indexed by page id
  private final SparseArray<PageInfo> pageInfo = new SparseArray<>();
  /**
   * Keys are zero-based indices (service pageId minus one); thumbnails have entries separate from
   * pages.
   */
  private final SparseArray<PageInfo> thumbInfo = new SparseArray<>();
  private PreviewStatusTask previewStatusTask;

  /**
   * Page last selected in the viewer; download priorities measure distance from it.
   */
  private int currentPageNumber = 0;

  /**
   * Outlives the executors that init recreates, and is ordered by DownloadPreviewTask.compareTo,
   * so it must only ever hold DownloadPreviewTask instances.
   */
  private PriorityBlockingQueue<Runnable> downloadQueue = new PriorityBlockingQueue<>(10);
  private ExecutorService downloadExecutor;
  /**
   * Thumbnail target edge in pixels and the density stamped on scaled thumbnails.
   */
  private int thumbnailSize;
  private int densityDpi;
  /**
   * Error message which can be shown in case of error.
   */
  private PreviewError previewError;

  /**
   * 0 until the first decode queries OpenGL; shared by all handlers.
   */
  private static int maxTextureSize = 0;


  /**
   * With a known status, skips the service round trip: the status is fed in as a Finished state,
   * so its renditions are recorded and status becomes Finished at once.
   */
  @Override
  public void start(PreviewStatus initialPreviewStatus) {
    if (initialPreviewStatus == null) {
      restart();
      return;
    }
    LOGGER.log(Level.FINE, "PreviewRequestHandlerImpl : restart(initialPreviewStatus)");
    init();
    PreviewStatusTask.PreviewTaskState finalState = new PreviewStatusTask.PreviewTaskState(PreviewStatusTask.TaskState.Finished, initialPreviewStatus);
    onStatusUpdate(finalState);
  }

  @Override
  public void restart() {
    LOGGER.log(Level.FINE, "PreviewRequestHandlerImpl : restart");
    init();

    LOGGER.log(Level.INFO, "Starting the preview request for the file {0}, revision {1}",
            new Object[]{previewObject.getResourceId(), previewObject.getRevisionId()});
    // Set before the task starts so callers see Running immediately.
    status = Status.Running;
    previewStatusTask = new PreviewStatusTask(previewObject.getResourceId(), previewObject.getRevisionId(),
            previewObject.isDocsItem(), this);
    previewStatusTask.setRequestContext(requestContext);
    previewStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Cleanup runs first so the previous task and executor stop before the new ones exist; clearing
   * the arrays also drops targets attached earlier.
   */
  private void init() {
    cleanup();
    this.downloadExecutor = BackgroundExecutors.newFixedThreadPool("preview-request-" + (requestId++), 4,
            downloadQueue);

    maxPageIndex = -1;
    maxThumbIndex = -1;
    pageInfo.clear();
    thumbInfo.clear();
    currentPageNumber = 0;
  }

  PreviewRequestHandlerImpl(PreviewObject previewObject, RequestContext requestContext) {
    this.previewObject = previewObject;
    this.requestContext = requestContext;
    Resources res = ContentApplication.appCtx().getResources();
    this.thumbnailSize = res.getDimensionPixelSize(R.dimen.document_thumbnail_large);
    this.densityDpi = res.getDisplayMetrics().densityDpi;
  }

  @Override
  public Status getStatus() {
    return status;
  }

  @Override
  public PreviewError getError() {
    return previewError;
  }

  /**
   * For example, renditions with pageIds 1 to 3 give maxPageIndex 2 and a count of 3.
   */
  @Override
  public int getCurrentPageCount() {
    return maxPageIndex + 1;
  }

  @Override
  public int getCurrentThumbnailCount() {
    return maxThumbIndex + 1;
  }

  @Subscribe
  public void onPreviewSelectPage(PreviewFragmentBitmap.PreviewSelectPageEvent event) {
    // Events for another file or revision, and reselection of the same page, change nothing.
    if (!event.fileResourceId.equals(previewObject.getResourceId())
            || !StringUtils.equals(event.revisionId, previewObject.getRevisionId())) {
      return;
    }

    if (currentPageNumber == event.selectedPage) {
      return;
    }
    currentPageNumber = event.selectedPage;

    // We need to update all runnables' priorities to make sure
    // requested page has highest priority.

    ArrayList<Runnable> snapshot = new ArrayList<>(downloadQueue.size());
    // A priority queue orders an element only on insertion, so each queued task is drained, given
    // a new priority and resubmitted to reinsert it; tasks already running are untouched.
    downloadQueue.drainTo(snapshot);
    for (Runnable r : snapshot) {
      DownloadPreviewTask runnable = (DownloadPreviewTask) r;
      runnable.updatePriority();
      downloadExecutor.execute(runnable);
    }
  }

  //request preview image for a given page
  @Override
  public void requestPage(int pageIndex, PreviewImageLoadTarget target) {
    if (status == Status.Stopped) {
      return;
    }

    Validate.notNull(target);
    PageInfo pageInfo = this.pageInfo.get(pageIndex);
    // A placeholder without a rendition holds the target until updateRenditions supplies the
    // rendition and starts the load.
    if (pageInfo == null) {
      pageInfo = new PageInfo(null, false);
      this.pageInfo.put(pageIndex, pageInfo);
    }
    pageInfo.attachTarget(target);
    // Also evicts bytes outside the window around this page and starts loads inside it.
    updateCachedImages(pageIndex, false);
  }

  //request thumbnail for a given page
  @Override
  public void requestThumbnail(int pageIndex, PreviewImageLoadTarget target) {
    if (status == Status.Stopped) {
      return;
    }

    Validate.notNull(target);

    LOGGER.log(Level.FINE, "Requesting thumbnail for page " + pageIndex + ". Max index = " +
            this.maxThumbIndex);

    // Same flow as requestPage, but against the thumbnail entries and the wider thumbnail window.
    PageInfo thumbInfo = this.thumbInfo.get(pageIndex);
    if (thumbInfo == null) {
      thumbInfo = new PageInfo(null, true);
      this.thumbInfo.put(pageIndex, thumbInfo);
    }
    thumbInfo.attachTarget(target);
    updateCachedImages(pageIndex, true);
  }

  @Override
  public void cleanup() {
    if (previewStatusTask != null) {
      previewStatusTask.cancel();
      previewStatusTask = null;
    }
    if (downloadExecutor != null) {
      // Fields are nulled so later cache misses build download tasks but do not submit them;
      // status is left as it was.
      downloadExecutor.shutdownNow();
      downloadExecutor = null;
    }
  }

  // process all modifications with regards to renditions delivered
  private void processStatus(PreviewStatus status) {
    // updateRenditions returns -1 for an empty list, so Math.max keeps the previous maximum.
    maxPageIndex = Math.max(updateRenditions(status.getPageRenditions(), pageInfo, false), maxPageIndex);
    maxThumbIndex = Math.max(updateRenditions(status.getThumbnailRenditions(), thumbInfo, true), maxThumbIndex);

    // Each thumbnail error replaces the entry at its index; a target waiting on the old entry is
    // moved over and, through attachTarget, gets ImageNotAvailable right away.
    for (PreviewPageInfo error : status.getThumbnailErrors()) {
      final PageInfo io = new PageInfo(true, error);
      PageInfo old = thumbInfo.get(io.getPageIndex());
      thumbInfo.put(io.getPageIndex(), io);
      PreviewImageLoadTarget waiting = old != null ? old.target.get() : null;
      if (waiting != null) {
        old.target.clear();
        io.attachTarget(waiting);
      }
    }
  }

  // create or update modified renditions
  private int updateRenditions(List<PreviewPageInfo> renditions, SparseArray<PageInfo> rendIO, boolean isThumnails) {
    int max = -1;
    for (PreviewPageInfo rendition : renditions) {
      Integer pageId = rendition.pageId - 1; // Preview service pageId starts from 1
      PageInfo io = rendIO.get(pageId);
      // New entries only record the rendition; loading waits for a request or for updateCache.
      if (io == null) {
        io = new PageInfo(rendition, isThumnails);
        rendIO.put(pageId, io);
      } else if (io.previewPageInfo == null) {
        io.previewPageInfo = rendition;
        io.sendLoadImageRequest();
      }
      max = Math.max(max, pageId);
    }
    return max;
  }

  @Override
  public void onStatusUpdate(PreviewStatusTask.PreviewTaskState state) {
    LOGGER.log(Level.FINE, "PreviewRequestHandlerImpl : onStatusUpdate");

    if (status == Status.Stopped) {
      return;
    }

    LOGGER.log(Level.FINE, "Updated status for preview; status " + this.status.toString());

    // Renditions are recorded before status changes so subscribers reacting to the event see the
    // new counts; task states not listed leave status unchanged.
    processStatus(state.previewStatus);

    switch (state.taskState) {
      case Initialized:
      case Progress:
        status = Status.Running;
        break;
      case Finished:
        status = Status.Finished;
        break;
    }
    notifyUpdate();
  }

  @Override
  public void onRequestError(PreviewError error) {
    if (status == Status.Stopped) {
      return;
    }

    // Renditions received before the error stay available.
    status = Status.Error;
    previewError = error;
    notifyUpdate();
  }

  private void notifyUpdate() {
    LOGGER.log(Level.FINE, "PreviewRequestHandlerImpl : notifyUpdate");
    // Subscribers receive this handler and read its status, counts and error from it.
    PreviewRequestManager.instance().post(new PreviewRequestEvent(this));

  }

  // update cached images for pageIndex and ajecent pages
  private void updateCachedImages(int pageIndex, boolean thumbnails) {
    int windowSize = PAGE_WINDOW_SIZE;
    SparseArray<PageInfo> pageInfo = this.pageInfo;
    int maxInfo = maxPageIndex;
    if (thumbnails) {
      windowSize = THUMB_WINDOW_SIZE;
      pageInfo = thumbInfo;
      maxInfo = this.maxThumbIndex;
    }
    updateCache(pageInfo, pageIndex, maxInfo, windowSize);
  }

  // update cached images for pageIndex and ajecent pages
  private void updateCache(SparseArray<PageInfo> pageInfo, int pageIndex, int maxInfo, int windowSize) {
    int shift = windowSize >> 1;
    int startIndex = Math.max(0, pageIndex - shift);
    int endIndex = Math.min(pageIndex + shift, maxInfo);

    for (int i = 0; i <= maxInfo; ++i) {
      PageInfo info = pageInfo.get(i);
      if (info == null) {
        continue;
      }
      if (info.previewPageInfo == null) {
        continue;
      }
      // Only the bytes are dropped; the entry, its key and any waiting target survive, so the page
      // can be reloaded later.
      if (i < startIndex || i > endIndex) {
        info.cachedImage = null;
      } else if (info.cachedImage == null && info.task == null) {
        info.sendLoadImageRequest();
      }
    }
  }

  // Tries to decode bitmap according to the original image size and the screen parameters.
  private Bitmap decodeBitmap(byte[] data, boolean isThumbnail) {
    // Make sure that image resolution doesn't exceed the maximum texture size.
    if (maxTextureSize == 0) {
      int[] maxSize = new int[1];
      GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
      // Never less than 2048, whatever the query returns.
      maxTextureSize = Math.max(maxSize[0], 2048);
    }

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPurgeable = true;
    options.inInputShareable = true;
    // RGB_565 is sufficient for the previewer
    options.inPreferredConfig = Bitmap.Config.RGB_565;

    if (!isThumbnail) {
      // Page images are measured first without decoding pixels; thumbnails skip this and are
      // scaled after decoding.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeByteArray(data, 0, data.length, options);
      int maxImageSize = Math.max(options.outHeight, options.outWidth);
      options.inSampleSize = 1;
      // Doubles the sample size until the longest side fits: 5000 px against 2048 goes 1, 2, 4,
      // since 5000/2 = 2500 still exceeds it and 5000/4 = 1250 does not.
      while (maxImageSize / options.inSampleSize > maxTextureSize) {
        options.inSampleSize *= 2;
      }
      options.inJustDecodeBounds = false;
    }

    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
    if (isThumbnail && bitmap != null) {
      // FILL scale makes the thumbnail cover a thumbnailSize square while keeping its aspect
      // ratio.
      float sc = GraphicsUtil.getScalePreserveRatio(
              bitmap.getWidth(), bitmap.getHeight(), thumbnailSize, thumbnailSize, GraphicsUtil.CropAndScaleMode.FILL);

      bitmap = Bitmap.createScaledBitmap(bitmap,
              toPixelSize(sc * bitmap.getWidth()),
              toPixelSize(sc * bitmap.getHeight()),
              true);
      bitmap.setDensity(densityDpi);
    }
    return bitmap;
  }

  /**
   * IO info and callback needed for lazy load of images and update of image views using those images.
   *
   */
  final class PageInfo implements ImageDiskCache.GetCompletionHandler<byte[]> {
    // null unless requested
    private FutureTask<byte[]> task;
    /**
     * Built from resource id, revision id and rendition name; the same key serves the cache lookup
     * and the download.
     */
    private PreviewKey previewKey;
    /**
     * Kept as encoded bytes and decoded again on each delivery; updateCache clears it outside the
     * window.
     */
    private byte[] cachedImage;
    // model preview info; once set, a load task can be created
    private PreviewPageInfo previewPageInfo;

    private final boolean isThumbnail;

    /**
     * Set only for entries built from thumbnail error reports.
     */
    private boolean isThumbError;

    // target for updates
    private WeakReference<PreviewImageLoadTarget> target = new WeakReference<>(null);

    private PageInfo(PreviewPageInfo previewPageInfo, boolean isThumbnail) {
      this.previewPageInfo = previewPageInfo;
      this.isThumbnail = isThumbnail;
    }

    /**
     * Used for thumbnail error entries, so isThumbnail is always true here.
     */
    private PageInfo(boolean isThumbError, PreviewPageInfo previewPageInfo) {
      this(previewPageInfo, true);
      this.isThumbError = isThumbError;
    }

    int getPageIndex() {
      // -1 for placeholders that have no rendition yet.
      return previewPageInfo != null ? previewPageInfo.pageId - 1 : -1;
    }

    boolean isThumbnailImage() {
      return isThumbnail;
    }

    PreviewPageInfo getPreviewPageInfo() {
      return previewPageInfo;
    }

    public void attachTarget(PreviewImageLoadTarget target) {
      // Any earlier target is dropped without a callback; only the latest one is served.
      this.target.clear();

      // Cached bytes and error entries are delivered synchronously; otherwise the target is held
      // weakly, so the caller must keep it referenced.
      if (cachedImage != null) {
        Bitmap bitmap = decodeBitmap(this.cachedImage, isThumbnail);
        target.onImageLoaded(previewPageInfo, this.isThumbnail, bitmap);
      } else if (isThumbError) {
        target.onImageLoadError(previewPageInfo, isThumbnail, PreviewError.ImageNotAvailable);
      } else {
        this.target = new WeakReference<>(target);
        if (task == null && previewPageInfo != null) {
          sendLoadImageRequest();
        }
      }
    }

    private void sendLoadImageRequest() {
      // Requires previewPageInfo, since the key needs the rendition name; both callers check for
      // it first.
      previewKey = new PreviewKey(previewObject.getResourceId(), previewObject.getRevisionId(), previewPageInfo.renditionName);
      task = getDiskCache().getBytesAsync(
              previewKey, this);
    }

    @Override
    public void onDiskCacheMiss() {
      LOGGER.log(Level.FINE, "Sending request for page " + this.getPageIndex() + " thumbnail: " + this.isThumbnailImage());
      // Replaces the disk cache future, so onImageLoadComplete later reads the downloaded bytes
      // from this task.
      task = new DownloadPreviewTask(this,
              previewObject.getResourceId(), previewObject.getRevisionId(),
              previewObject.isDocsItem(), requestContext);
      if (downloadExecutor != null) {
        downloadExecutor.execute(task);
      }
    }

    @Override
    public void onDiskCacheHit(byte[] bytes) {
      // The bytes argument is not used; the result is read from the completed disk-cache future
      // held in task.
      onImageLoadComplete(task);
    }

    public void onImageLoadComplete(FutureTask<byte[]> task) {
      // Task and target are cleared first so a later request starts a fresh load and a new target.
      this.task = null;
      PreviewImageLoadTarget target = this.target.get();
      this.target.clear();

      if (status == Status.Stopped) {
        return;
      }

      try {
        // Bytes are stored even when the target has been collected, so a later attachTarget can
        // deliver them from memory.
        this.cachedImage = task.get(); // we may not loose them, hence no weak reference
        if (target != null) {
          Bitmap bitmap = decodeBitmap(this.cachedImage, isThumbnail);
          target.onImageLoaded(previewPageInfo, isThumbnail, bitmap);
        }
      } catch (InterruptedException | CancellationException ignored) {
        // ignore, canceled
        return;
      } catch (ExecutionException e) {
        if (target != null) {
          // The execution failure's cause is mapped to a user-facing error such as NetworkDown or
          // FileNotFound.
          target.onImageLoadError(previewPageInfo, isThumbnail, toPreviewError(e.getCause()));
        }
      }
    }

    @Override
    public String toString() {
      return (isThumbnail ? "thumbnail " : "page " ) + getPageIndex();
    }


  }

  /**
   * Wraps the download callable with its entry; onDone hands the result back, and compareTo lets
   * the shared priority queue order it.
   */
  private final class DownloadPreviewTask extends AsyncFutureTask<byte[]> implements
          Comparable<DownloadPreviewTask> {
    private final PageInfo pageInfo;
    private int priority; // less prioirty == more important

    DownloadPreviewTask(PageInfo pageInfo, ResourceId sourceId, String revisionId, boolean docsObject, RequestContext requestContext) {
      super(new DownloadPreviewCallable(
              sourceId,
              revisionId,
              docsObject,
              pageInfo.previewPageInfo,
              pageInfo.previewKey,
              requestContext)
      );
      this.pageInfo = pageInfo;
      updatePriority();
    }

    void updatePriority() {
      // Thumbnails weigh distance by 1, pages by 5: with page 4 selected, page 4 scores 0,
      // thumbnail 7 scores 3 and page 5 scores 5.
      priority = (pageInfo.isThumbnail ? 1 : 5) * Math.abs(pageInfo.getPageIndex() - currentPageNumber);
    }

    @Override
    protected void onDone() {
      pageInfo.onImageLoadComplete(this);
    }

    @Override
    public int compareTo(DownloadPreviewTask o) {
      // Smaller values come first; both values are small non-negative ints here.
      return priority - o.priority;
    }
  }

  private static int toPixelSize(float px) {
    // Truncates toward zero but never below 1, since createScaledBitmap needs positive sizes.
    return Math.max(1, (int) px);
  }

  public static PreviewError toPreviewError(Throwable exception) {
    // Checks run in order and the first match wins; SyncException comes after the more specific
    // types, and anything else, null included, is Unspecified.
    if (exception instanceof ConnectivityUtils.NetworkNotReadyException) {
      return PreviewError.NetworkDown;
    } else if (exception instanceof UnauthorizedException) {
      return PreviewError.Unauthorized;
    } else if (exception instanceof SyncIOException) {
      return PreviewError.ServerUnreachable;
    } else if (exception instanceof ResourceIsInTrashException) {
      return PreviewError.ItemTrashed;
    } else if (exception instanceof AccessDeniedException) {
      return PreviewError.AccessDenied;
    } else if (exception instanceof ResourceNotFoundException) {
      return PreviewError.FileNotFound;
    } else if (exception instanceof SyncException) {
      if (SyncAsyncTaskFailure.isBillingException((Exception) exception)) {
        return PreviewError.BillingLimit;
      }
      return PreviewError.ImageNotAvailable;
    }
    return PreviewError.Unspecified;
  }

}
