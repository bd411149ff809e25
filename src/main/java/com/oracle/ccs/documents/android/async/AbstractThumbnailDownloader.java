/*
 * Loads thumbnail bitmaps by key, caches them per instance, and hands out drawables that show a
 * placeholder until the image arrives. On a cache miss, getDrawable or getBitmap starts at most
 * one ImageDownloadTask per key on a shared executor. That task calls downloadAndCache on a worker
 * thread, which fetches through the subclass's downloadImage, decodes, scales and caches the
 * result. AsyncTask starts tasks from the main thread and finishes them there, so the
 * unsynchronized downloading map is only touched on that thread. Every instance registers in a
 * static list, so a memory-trim event can clear all caches at once.
 */
package com.oracle.ccs.documents.android.async;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;

import com.caverock.androidsvg.SVGParseException;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.util.GraphicsUtil;
import com.oracle.ccs.documents.android.util.GraphicsUtil.CropAndScaleMode;
import com.oracle.ccs.documents.android.util.InvalidSVGException;
import com.oracle.ccs.documents.android.util.SVGUtils;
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

public abstract class AbstractThumbnailDownloader<T> {
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    private static final Logger LOG = LogUtil.getLogger(AbstractThumbnailDownloader.class);
	
	private static final int EXECUTOR_CORE_POOL_SIZE = 5;
	private static final int EXECUTOR_MAX_POOL_SIZE = 5;
	private static final int EXECUTOR_THREAD_KEEP_ALIVE = 60;
	private static final int EXECUTOR_WORK_POOL_SIZE = 30;
	
	/**
	 * Numbers worker threads from 1 upward, so pool threads are named "-1", "-2" and so on after
	 * the fixed prefix.
	 */
	private static final ThreadFactory THREAD_FACTORY = new ThreadFactory()
			{
				private final AtomicInteger counter = new AtomicInteger(1);

				public Thread newThread(final Runnable runnable)
				{
					return new Thread(runnable, "base-image-downloader-thread-" + counter.getAndIncrement());
				}
			};
	
	/**
	 * The pool has five fixed threads and an unbounded queue, so no waiting task is dropped: a
	 * dropped task would never release its key from downloading, and that image never loads.
	 */
	private static final BlockingQueue<Runnable> s_executorWorkerPool = new LinkedBlockingQueue<>();
	/**
	 * The executor is static and shared by every downloader subclass and instance, so at most five
	 * downloads run at once across the whole app.
	 */
	protected static final Executor DOWNLOAD_TASK_EXECUTOR = new ThreadPoolExecutor(EXECUTOR_CORE_POOL_SIZE, EXECUTOR_MAX_POOL_SIZE, EXECUTOR_THREAD_KEEP_ALIVE,
			TimeUnit.SECONDS, s_executorWorkerPool, THREAD_FACTORY, new ThreadPoolExecutor.DiscardOldestPolicy());
	
	/**
	 * Each constructor adds its instance here and nothing in this class removes it, so every
	 * downloader created stays strongly reachable.
	 */
	protected static final List<AbstractThumbnailDownloader<?>> REGISTERED_DOWNLOADERS = new ArrayList<>(5);
	
    /**
     * Subscribed to the bus by init(); any trim event at level 60 or above empties the caches of
     * all registered downloaders.
     */
    private static final Object TRIM_MEMORY_HANDLER = new Object() {
        @Subscribe
        public void onTrimMemory(TrimMemoryEvent ev) {
            if (ev.getLevel() >= 60) {
                clearAllCaches();
            }
        }
    };

	/**
	 * Maps each key to its in-flight task so repeated misses for one key share a single download;
	 * downloadCompleted removes the entry.
	 */
	private final Map<T, ImageDownloadTask<T>> downloading = new HashMap<>();
	private boolean addFrame = false;

	protected final Resources resources;
	/**
	 * LruCache's default sizeOf counts each entry as 1, so maxCachedImages limits the number of
	 * bitmaps, not bytes.
	 */
	protected final LruCache<T, Bitmap> cache;
	/**
	 * Identity marker stored in the cache for keys whose download or decode gave nothing, so those
	 * keys are not fetched again until evicted or invalidated.
	 */
	private final Bitmap noImageForItemBitmap;
	protected final Drawable placeholder;
	protected final int placeholderIconHeight;
	protected final int placeholderIconWidth;
	private final Bitmap placeholderBitmap;
	private final Drawable imageFrameDrawable;
	private CropAndScaleMode cropMode;
	
	protected final int backgroundColor;
	private final int transparentColor;

	protected AbstractThumbnailDownloader(Resources resources, int placeholderResource, int placeholderSize, int imageFrameId, final int maxCachedImages,
			final CropAndScaleMode cropMode) {
		this.resources = resources;
		this.cache = new LruCache<T, Bitmap>(maxCachedImages);
		// The placeholder area is square: iconSize pixels on each side.
		final int iconSize = resources.getDimensionPixelSize(placeholderSize);
		this.noImageForItemBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
		this.placeholder = resources.getDrawable(placeholderResource);
		this.placeholderIconHeight = iconSize;
		this.placeholderIconWidth = this.placeholderIconHeight;
        // A bitmap placeholder is reused as is; any other drawable is rendered once into a square
        // bitmap at the display density, so getBitmap can return it as a Bitmap.
        if (placeholder instanceof BitmapDrawable) {
        	placeholderBitmap = ((BitmapDrawable)placeholder).getBitmap();
        }
        else {
        	placeholderBitmap = Bitmap.createBitmap(placeholderIconWidth, placeholderIconWidth, Bitmap.Config.ARGB_8888);
        	placeholderBitmap.setDensity(resources.getDisplayMetrics().densityDpi);
            Canvas bitmapCanvas = new Canvas(placeholderBitmap);
            placeholder.setBounds(0, 0, placeholderIconWidth, placeholderIconWidth);
            placeholder.draw(bitmapCanvas);
        }
        
        // A positive resource id turns on the frame overlay that scaleBitmap applies; zero or
        // below leaves images unframed.
        if (imageFrameId > 0) {
        	this.addFrame = true;
        	this.imageFrameDrawable = resources.getDrawable(imageFrameId);
        }
        else {
        	this.addFrame = false;
        	this.imageFrameDrawable = null;
        }
        
        this.cropMode = cropMode;
        REGISTERED_DOWNLOADERS.add(this);

        this.backgroundColor = resources.getColor(R.color.document_thumbnail_background);
        this.transparentColor = resources.getColor(R.color.transparent_white);
	}
	
	/**
	 * Registers the trim-memory handler; any exception from register, such as a repeat
	 * registration, is logged at FINE and swallowed, so repeated calls leave one registration.
	 */
	public static void init() {
		try {
			BusProvider.eventBus().register(TRIM_MEMORY_HANDLER);
		}
		catch(Exception e) {
			s_logger.fine("ImageDownloader.init():BusProvider.eventBus().register(TRIM_MEMORY_HANDLER already registered.");
		}
	}

	public final Drawable getDrawable(Resources resources, T imageKey, RequestContext requestContext) {
		return getDrawable(resources, imageKey, placeholder, requestContext);
	}

	/**
	 * The parameter placeholder shadows the field. A null key or a cached no-image marker returns
	 * the caller's placeholder. A real cached bitmap is wrapped directly. On a miss, the method
	 * returns a drawable that the download task updates later.
	 */
	public final Drawable getDrawable(Resources resources, T imageKey, Drawable placeholder, RequestContext requestContext) {
		if (imageKey == null)
			return placeholder;

		final Bitmap cachedImage = getCachedImage(imageKey);
		// A cached placeholder bitmap maps back to this downloader's own placeholder drawable, not
		// the argument.
		if (cachedImage == placeholderBitmap) {
			return this.placeholder;
		}
		
		if (cachedImage == noImageForItemBitmap) {
			return placeholder;
		}

		if (cachedImage != null) {
			return new BitmapDrawable(resources, cachedImage);
		}

		final ImageDownloadTask<T> task = getOrCreateDownloadTask(imageKey, requestContext);
		// set the callback placeholder to be a copy of the passed in image.
		// this allows that image to be used elsewhere (e.g. as the placeholder
		// for another image download)
		final Drawable callbackPlaceholder = placeholder.getConstantState().newDrawable(resources).mutate();
		final DownloadedImageDrawable callbackImage = new DownloadedImageDrawable(resources, callbackPlaceholder);
		task.registerForCallback(callbackImage);
		return callbackImage;
	}
	
	/**
	 * Never waits: on a miss it starts or joins a download and returns the placeholder or null, so
	 * callers must ask again once the image is cached.
	 */
	public final Bitmap getBitmap(final T imageKey, RequestContext requestContext, boolean returnPlaceholder) {
		if (imageKey == null) { 
			return returnPlaceholder ? this.placeholderBitmap : null;
		}

		Bitmap cachedImage = getCachedImage(imageKey);
		if (cachedImage == null) {
			getOrCreateDownloadTask(imageKey, requestContext);
		}
		if (cachedImage == this.placeholderBitmap || cachedImage == noImageForItemBitmap || cachedImage == null) {
			return returnPlaceholder ? placeholderBitmap : null;
		}
		
		return cachedImage;
	}

	/**
	 * A second miss for a key already downloading gets the existing task, and its request context
	 * is not applied.
	 */
	private ImageDownloadTask<T> getOrCreateDownloadTask(final T imageKey, RequestContext requestContext) {
		ImageDownloadTask<T> asyncTask = downloading.get(imageKey);
		if (asyncTask == null) {
			asyncTask = new ImageDownloadTask<T>(this, imageKey);
			asyncTask.setRequestContext(requestContext);
			asyncTask.executeOnExecutor(DOWNLOAD_TASK_EXECUTOR);
			downloading.put(imageKey, asyncTask);
		}
		return asyncTask;
	}

	/**
	 * Frees the key even when bitmap is null or the task was cancelled, so a later cache miss can
	 * start a fresh download.
	 */
	public void downloadCompleted(final T imageKey, final Bitmap bitmap) {
		downloading.remove(imageKey);
	}

	public Bitmap getCachedImage(final T key) {
		return cache.get(key);
	}

	/**
	 * Runs on a download worker thread. It returns the bitmap it cached, or null when there is no
	 * image.
	 */
	public final Bitmap downloadAndCache(final T imageKey) {
		Bitmap result = getCachedImage(imageKey);
		// With the flag on, any cached value is ignored and the image is fetched again, but the
		// new result is still written to the cache.
		if (FeatureFlag.DISABLE_THUMBNAIL_IMAGE_CACHE.Enabled) {
			result = null;
		}
		if (result == placeholderBitmap) {
			return null;
		}
		else if (result != null) {
			return result;
		}

		if (LOG.isLoggable(Level.FINE)) {
			LOG.log(Level.FINE, "{0} - Downloading image from network: {1}", new Object[] { getClass().getName(), imageKey });
		}
		InputStream resultStream = null;
		try {
			resultStream = downloadImage(imageKey);
			// A null stream means the item has no image; caching the marker stops further requests
			// for this key from fetching it again.
			if (resultStream == null) {
				cache.put(imageKey, noImageForItemBitmap);
				return null;
			}
			
			try {
				result = decodeStreamIntoBitmap(resultStream, imageKey);
			} catch (SVGParseException | InvalidSVGException ex) {
				ex.printStackTrace();
			}
			
			if (result == null) {
				cache.put(imageKey, noImageForItemBitmap);
				return null;
			}

			// Images in ASPECT_FILL mode are cached at decoded size; every other mode is scaled to
			// the square placeholder size before caching.
			if (cropMode != CropAndScaleMode.ASPECT_FILL) {
				result = scaleBitmap(imageKey, result, placeholderIconWidth, placeholderIconHeight);
			}
			
			cache.put(imageKey, result);
		} finally {
			// closeQuietly accepts null and runs on every path, including the early returns above.
			IOUtils.closeQuietly(resultStream);
		}
		
		return result;
	}
	
	protected Bitmap decodeStreamIntoBitmap(final InputStream inputStream, final T imageKey) throws SVGParseException, InvalidSVGException {
		if (isSVGItem(imageKey)) {
			return decodeSVGBitmap(inputStream);
		}
		else {
			return BitmapFactory.decodeStream(inputStream);
		}
	}
	
	protected Bitmap decodeSVGBitmap(final InputStream inputStream) throws SVGParseException, InvalidSVGException {
		return SVGUtils.getSVGBitmapForThumbnailWithCheckerboard(inputStream);
	}
	
	/**
	 * SVG thumbnails are padded with the transparent colour; raster images get the thumbnail
	 * background colour.
	 */
	protected int getPaddingColor(final T imageKey) {
		if (isSVGItem(imageKey)) {
			return transparentColor;
		}
		
		return backgroundColor;
	}
	
	protected Bitmap scaleBitmap(final T imageKey, Bitmap sourceBitmap, final int width, final int height) {
		if (addFrame) {
			// With a frame, the image is fitted into the area below the frame's header. For
			// example, a 100-pixel square with a 20-pixel header scales into 100x80, and the frame
			// is then overlaid.
			final int imageFrameTabHeight = this.resources.getDimensionPixelSize(R.dimen.image_file_preview_frame_header_height);
			Bitmap scaledBitmapWithPadding = GraphicsUtil.scaleBitmapWithPadding(sourceBitmap, width, height - imageFrameTabHeight, getPaddingColor(imageKey), cropMode);
			Bitmap imageWithFrameOverlayed = GraphicsUtil.overlayFrameOnImage(scaledBitmapWithPadding, imageFrameDrawable, imageFrameTabHeight);
			return imageWithFrameOverlayed;
		}
		else {
			return GraphicsUtil.scaleBitmapWithPadding(sourceBitmap, width, height, getPaddingColor(imageKey), cropMode);
		}
	}

	/**
	 * Static: empties the cache of every downloader ever constructed, not just one instance.
	 */
	public static void clearAllCaches() {
		if (REGISTERED_DOWNLOADERS == null || REGISTERED_DOWNLOADERS.size() <= 0) {
			return;
		}
		
		for (AbstractThumbnailDownloader<?> downloader : REGISTERED_DOWNLOADERS) {
			downloader.clearCache();
		}
	}

	public final void clearCache() {
		cache.evictAll();
	}

	/**
	 * Removes only the cached bitmap; a download already in flight for the key is left running and
	 * will cache its result when done.
	 */
	public void invalidate(final T imageKey) {
		cache.remove(imageKey);
	}

	/**
	 * Returning null marks the key as having no image; the returned stream is closed by
	 * downloadAndCache.
	 */
	protected abstract InputStream downloadImage(final T imageKey);
	protected abstract boolean isSVGItem(final T imageKey);
}
