package com.oracle.ccs.documents.android.async;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;

import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.util.GraphicsUtil;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.RequestContext;

import org.apache.commons.io.IOUtils;

/**
 * Superclass which handles downloading and caching of images for display
 * by individual image views.
 *
 */
public abstract class ImageDownloader<T> {
  /**
   * Two loggers: this one writes the init() message, the other one (LOG) writes the download
   * trace.
   */
  private final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
  private final static Logger LOG = LogUtil.getLogger(ImageDownloader.class);

  /**
   * Core and max pool sizes are equal, so the pool stays at five threads. The keep-alive only
   * applies to threads above the core size.
   */
  private static final int EXECUTOR_THREAD_KEEP_ALIVE = 60;
  private static final int EXECUTOR_CORE_POOL_SIZE = 5;
  private static final int EXECUTOR_MAX_POOL_SIZE = 5;
  /**
   * Typical number of waiting downloads. The shared queue is unbounded, so no waiting request is
   * pushed out.
   */
  private static final int EXECUTOR_WORK_POOL_SIZE = 30;
  private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
    private final AtomicInteger counter = new AtomicInteger(1);
    @Override public Thread newThread(Runnable r) {
      // Thread numbers start at 1 and are shared by every downloader, e.g.
      // "base-image-downloader-thread-1".
      return new Thread(r, "base-image-downloader-thread-" + counter.getAndIncrement());
    }
  };

  //executor for image downloading
  private static final BlockingQueue<Runnable> s_executorWorkerPool = new LinkedBlockingQueue<Runnable>();
  /**
   * One executor for all subclasses. The queue is unbounded, so queued tasks are not rejected
   * and every task eventually runs.
   */
  protected static final Executor DOWNLOAD_TASK_EXECUTOR =
      new ThreadPoolExecutor(EXECUTOR_CORE_POOL_SIZE, EXECUTOR_MAX_POOL_SIZE, EXECUTOR_THREAD_KEEP_ALIVE, TimeUnit.SECONDS,
              s_executorWorkerPool, THREAD_FACTORY, new ThreadPoolExecutor.DiscardOldestPolicy());

  //static, so we can handle a memory trim event all at once
  protected static final List<ImageDownloader<?>> REGISTERED_DOWNLOADERS = new ArrayList<ImageDownloader<?>>(5);
  /**
   * One task per item key, so repeated requests for an item that is still downloading share a
   * single task.
   */
  private final Map<T, ImageDownloadTask> downloading = new HashMap<>();

  //memory trimming handler, must be an object (not the class itself) to allow @Subscribe inspection
  private static final Object TRIM_MEMORY_HANDLER = new Object() {
    @Subscribe
    public void onTrimMemory(TrimMemoryEvent evt) {
      // Levels below 60 leave every cache intact. Any level of 60 or more empties the cache of
      // every registered downloader.
      if (evt.getLevel() >= 60) {
        clearAllCaches();
      }
    }
  };

    /**
     * Set once in the constructor. ASPECT_FILL also skips scaling in downloadAndCache.
     */
    GraphicsUtil.CropAndScaleMode cropMode; //determines the crop and scale behavior of image display
  /**************************************************************************
   * Member fields
   **************************************************************************/

  //resources for obtaining the image to display before the real image is loaded and for metrics
  protected final Resources resources;
  /**
   * Cache of downloaded images for quick retrieval on layout refreshes.
   * <p/>
   * Protected to allow implementations to read it.
   */
  protected final LruCache<T, Bitmap> cache;
  /**
   * bitmap to return for successfully downloaded items that have no image component.
   */
  private final Bitmap noImageForItemBitmap;
  /**
   * Image for display while the real image is loading.
   */
  protected final Drawable placeholder;
  /**
   * pre-computed height allocation for the image. May not match
   * the placeholder's intrinsic dimensions.
   */
  protected final int placeholderIconHeight;
  /**
   * pre-computed width allocation for the image. May not match
   * the placeholder's intrinsic dimensions.
   */
  protected final int placeholderIconWidth;
  /**
   * A bitmap representation of the preallocated space for the image. Used to generate a non-vector representation
   * compatible with all system and target device types.
   */
  private final Bitmap placeholderBitmap;

  /** image frame drawable */
  private final Drawable imageFrameDrawable;
  /** add Frame flag*/
  boolean addFrame = false;

  /**************************************************************************
   * Static methods
   **************************************************************************/
  /**
   * Helper that is used to set up the memory clearing handler.
   * Should be called once by the application startup code to set up the trim handler instance.
   */
  public static void init() {
    // Any exception from register is logged at fine level and swallowed, so calling init more than
    // once does not fail.
    try {
        BusProvider.eventBus().register(TRIM_MEMORY_HANDLER);
    } catch (Exception e) {
        //already registered
        s_logger.fine("ImageDownloader.init():BusProvider.eventBus().register(TRIM_MEMORY_HANDLER already registered.");
    }
  }

  /**************************************************************************
   * Construction
   **************************************************************************/
  /**
   * Called by subclasses to construct a new ImageDownloader
   * @param resources the resource bundle for the application
   * @param placeholderImageResId the resource ID of the image to place while loading remote images.
   * @param placeholderDimenId the resource ID of a pixel dimension corresponding to the height allocation of the preview.
   * @param imageFrameId the resource ID of an image frame image
   * @param cacheSize the size of the image cache to allocate
   * @param cropMode whether to crop the image to fill the allocated area.
   */
  protected ImageDownloader(Resources resources, int placeholderImageResId, int placeholderDimenId, int imageFrameId, int cacheSize, GraphicsUtil.CropAndScaleMode cropMode) {
    this.resources = resources;
    // No sizeOf override, so cacheSize counts entries rather than bytes. With 50, fifty bitmaps
    // are kept whatever their pixel size.
    this.cache = new LruCache<>(cacheSize);

    // A single dimension gives both width and height, so the image area is always square.
    int size = resources.getDimensionPixelSize(placeholderDimenId);
    // Blank square used as a "no image" marker. Callers compare it by reference, never by content.
    this.noImageForItemBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

    //store the placeholder
    this.placeholder = resources.getDrawable(placeholderImageResId);
    this.placeholderIconHeight = size;
    // Width copies height; e.g. a 96px dimension gives a 96x96 allocation.
    this.placeholderIconWidth = placeholderIconHeight;

    //make sure we have a bitmap as well for generation
    if (placeholder instanceof BitmapDrawable) {
      // A bitmap placeholder is reused as is. Its size may differ from the allocation.
      this.placeholderBitmap = ((BitmapDrawable)placeholder).getBitmap();
    }
    else {
      // Other drawables are rendered into a square bitmap at the display density, so
      // placeholderBitmap always exists.
      this.placeholderBitmap = Bitmap.createBitmap(placeholderIconWidth, placeholderIconWidth, Bitmap.Config.ARGB_8888);
      placeholderBitmap.setDensity(resources.getDisplayMetrics().densityDpi);
      this.placeholder.setBounds(0, 0, placeholderIconWidth, placeholderIconHeight);
      this.placeholder.draw(new Canvas(placeholderBitmap));
    }
    //store the frame draw
    if (imageFrameId > 0) {
        // Resource IDs are positive, so 0 or a negative ID means no frame.
        this.addFrame = true;
        //image frame drawable
        this.imageFrameDrawable = resources.getDrawable(imageFrameId);
    }
    else {
        this.addFrame = false;
        this.imageFrameDrawable = null;
    }

    //store the crop mode
      this.cropMode = cropMode;
    //register the downloader
    REGISTERED_DOWNLOADERS.add(this);
  }

  /**************************************************************************
   * Abstract API
   **************************************************************************/
  /**
   * Abstract method for subclasses to implement to retrieve content from the server.
   * @param hint the source object representing the content to download.
   * @return the image contents or null if there's no image to download.
   */
  protected abstract InputStream downloadImage(T hint);

  /**************************************************************************
   * Public API
   **************************************************************************/
  /**
   * Retrieves a Drawable for an item. This method will check the cache for an
   * existing image representing this item. If none is found or if it is still
   * loading, the placeholder image will be passed to the Drawable. If no image
   * could be loaded, the given placeholder image will be used.
   * Note that the returned Drawable instance is a copy of all internal references.
   *
   * @param item the item to find an image for.
   * @return drawable to display for the item. This drawable may be a placeholder replaced with the item's preview once
   * it is available. This method will initiate that replacement.
   */

  public final Drawable getDrawable(Resources res, T item, RequestContext requestContext) { return getDrawable(res, item, placeholder, requestContext); }

  /**
   * Cached values are checked by reference: the placeholder marker returns this instance's
   * placeholder, and the no-image marker returns the caller's placeholder.
   */
  public final Drawable getDrawable(Resources res, T item, Drawable placeholder, RequestContext requestContext) {

    // A null item never starts a download.
    if (item == null) {return placeholder;}
    Bitmap cached = getCachedImage(item);
    if (cached == placeholderBitmap) {return this.placeholder;}
    else if (cached == noImageForItemBitmap) {return placeholder;}
    else if (cached != null) {return new BitmapDrawable(res, cached);}
    else {
      //start the task or get an existing one
      ImageDownloadTask<T> downloader = getOrCreateDownloadTask(item, requestContext);
      //return a wrapper Drawable so we have a separate instance of the repr, but the same object resides in the cache
      Drawable repr = placeholder.getConstantState().newDrawable(res).mutate();
      DownloadedImageDrawable rtn = new DownloadedImageDrawable(res, repr);
      // The task later updates this wrapper, so the view gets the image without asking again.
      downloader.registerForCallback(rtn);
      return rtn;
    }
  }

  /**
   * Retrieves a Bitmap for an item. This method will check the cache for an
   * existing image representing this item. If none is found or if it is still
   * loading, the placeholder image will be returned. If no image could be loaded, the placeholder
   * image will be returned.
   *
   * @param item the item to find an image for.
   * @param usePlaceholder whether to return the image loading placeholder or null while loading the item image.
   * @return bitmap to display for the item. This bitmap may be a placeholder replaced with the item's preview once
   * it is available. This method will initiate that replacement.
   */
  public final Bitmap getBitmap(T item, RequestContext requestContext, boolean usePlaceholder) {
    // usePlaceholder picks between the placeholder bitmap and null for every "no image yet" case
    // below.
    if (item == null) { return usePlaceholder ? placeholderBitmap : null; }
    //check for the item, request download if needed
    Bitmap cached = getCachedImage(item);
    // A download starts only on a cache miss. A cached no-image marker stops repeat downloads.
    if (cached == null) { getOrCreateDownloadTask(item, requestContext); }

    //set the bitmap to place
    if (cached == placeholderBitmap || cached == noImageForItemBitmap || cached == null) {
      // Markers are never handed out as images.
      return usePlaceholder ? placeholderBitmap : null;
    }
    //return the image
    else { return cached; }
  }

  /**
   * Returns the outstanding download request for this subject or creates and executes a new one.
   * Note this method has side effects - it actually starts the download or return an in-progress download.
   * @param subject the image to download.
   * @return the download request task for the subject.
   */
  private ImageDownloadTask<T> getOrCreateDownloadTask(T subject, RequestContext requestContext) {
    // requestContext applies only when a new task is created. An existing task keeps the context
    // it started with.
    ImageDownloadTask<T> existing = downloading.get(subject);
    if (existing == null) {
      existing = new ImageDownloadTask<>(this, subject);
      existing.setRequestContext(requestContext);
      existing.executeOnExecutor(DOWNLOAD_TASK_EXECUTOR);
      // The entry stays until downloadCompleted removes it.
      downloading.put(subject, existing);
    }
    return existing;
  }

  /** called on publish progress to clear the downloading map. */
  public void downloadCompleted(T subject, Bitmap downloaded) {downloading.remove(subject);}

  /**
   * Returns a previously-download image from cache if one exists.
   * Note: This method returns null if the item is new or has not been downloaded.
   * @param source the thumbnail to find.
   * @return bitmap preview of the image or null if none is available.
   */
  public Bitmap getCachedImage(T source) {
    // Returns a real image, one of the two markers, or null on a miss. LruCache.get also marks the
    // entry most recently used.
    return cache.get(source);
  }

  /**
   * Downloads a bitmap from the remote server and caches the results.
   * This method will return the cached image if it already exists.
   * @param source the subject to download a preview for.
   * @return bitmap preview of the downloaded and cached subject or null if no such preview exists.
   */
  public final Bitmap downloadAndCache(T source) {

    //return the cached value if present
    Bitmap image = getCachedImage(source);
    // With the flag on, the cached value is ignored and the item is downloaded again, but the
    // result is still put into the cache.
    if (FeatureFlag.DISABLE_THUMBNAIL_IMAGE_CACHE.Enabled) { image = null; }
    // The placeholder marker means "do not load": it returns null without downloading.
    if (image == placeholderBitmap) {return null;}
    else if (image != null) {return image;}

    //download and decode the image
    LOG.log(Level.FINE, "{0} - Downloading image from network: {1}", new Object[]{getClass().getName(), source});
    InputStream is = null;
    try {
      is = downloadImage(source);
      // If decoding yields no bitmap, the else branch below caches the no-image marker.
      image = BitmapFactory.decodeStream(is);

      //cache and return the image
      if (image != null) {
          // ASPECT_FILL images are cached at their decoded size. Other modes are scaled to the
          // placeholder allocation.
          if(cropMode != GraphicsUtil.CropAndScaleMode.ASPECT_FILL) //no scaling for ASPECT_FILL
              image = scaleBitmap(image, placeholderIconWidth, placeholderIconHeight);
          cache.put(source, image);
      }
      //if nothing was downloaded, cache a marker so the item isn't downloaded again
      else {
        cache.put(source, noImageForItemBitmap);
        image = null;
      }
    } finally {IOUtils.closeQuietly(is);}
    return image;
  }

  protected int getPaddingColor(){
    // White with zero alpha, so padding around unframed images is transparent.
    return 0x00FFFFFF;
  }

  protected int getTransparentPaddingColor() {
      // Opaque white, used as padding under the frame overlay.
      return Color.WHITE;
  }

  /**
   * Scale bitmap with a frame overlay image If required
   */
  protected Bitmap scaleBitmap(Bitmap image, int placeholderIconWidth, int placeholderIconHeight) {
    // The frame header height is taken out of the area first. E.g. 96px high with a 16px header
    // scales the image into 96x80, then overlays the frame offset by 16.
    if(addFrame){
        int frameHeightToSkip = resources.getDimensionPixelSize(R.dimen.image_file_preview_frame_header_height);
        int actualHeight = placeholderIconHeight - frameHeightToSkip;
        image = GraphicsUtil.scaleBitmapWithPadding(image, placeholderIconWidth, actualHeight, getTransparentPaddingColor(), cropMode);
        return GraphicsUtil.overlayFrameOnImage(image, imageFrameDrawable, frameHeightToSkip);
    }
    return  GraphicsUtil.scaleBitmapWithPadding(image, placeholderIconWidth, placeholderIconHeight, getPaddingColor(), cropMode);
  }

  /**************************************************************************
   * Caching handlers
   **************************************************************************/

  /** clears all image caches for all registered downloaders. */
  public static void clearAllCaches() {
    // Each registered instance empties its own cache. Downloads already running are not cancelled.
    if (REGISTERED_DOWNLOADERS != null && REGISTERED_DOWNLOADERS.size() > 0) {
      for (ImageDownloader next : REGISTERED_DOWNLOADERS) {
        next.clearCache();
      }
    }
  }

  /**
   * Evicts all existing image from the cache.
   */
  public final void clearCache() { cache.evictAll(); }

  /**
   * Removes a single image from the cache.
   * @param key the key of an image to evict.
   */
  public void invalidate(T key) {
    // Removes an image or a marker alike, so the next request downloads again.
    cache.remove(key);
  }
}
