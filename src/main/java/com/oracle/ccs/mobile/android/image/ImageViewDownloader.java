package com.oracle.ccs.mobile.android.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.oracle.ccs.documents.android.image.ImageUtils;
import com.oracle.ccs.documents.android.users.MembershipSettings;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.cache.EvictingCache;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.core.api.exceptions.XAPIException;

/**
 * Base class of different image downloaders. It provides abstract methods
 * and implements download/cache behavior common for different image types.
 *
 */
public abstract class ImageViewDownloader {
    protected static final Logger s_logger = 
        Logger.getLogger(LogCategory.OSN.getCategory());

    private static final int EXECUTOR_THREAD_KEEP_ALIVE = 60;
    /**
     * Core and max sizes are equal, so the pool stays at 5 threads.
     */
    private static final int EXECUTOR_CORE_POOL_SIZE = 5;
    private static final int EXECUTOR_MAX_POOL_SIZE = 5;
    /**
     * At most 30 downloads wait in the queue.
     */
    private static final int EXECUTOR_WORK_POOL_SIZE = 30;

    private static final String CALCULATED_DIMENSION_MSG =
        "[UI] The ImageView downloader placeholder icon was calculated at {0}x{1}";

    private static final ThreadFactory sThreadFactory =
        new ThreadFactory() {
            private final AtomicInteger m_counter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "base-image-downloader-thread-" + m_counter.getAndIncrement());
            }
        };

    private static final BlockingQueue<Runnable> s_executorWorkerPool =
            new ArrayBlockingQueue<Runnable>(EXECUTOR_WORK_POOL_SIZE, true);

    /**
     * With 5 running and 30 queued, a new task drops the oldest queued one. The dropped task never
     * runs, so its view keeps showing the placeholder.
     */
    protected static final Executor s_downloadTaskExecutor = new ThreadPoolExecutor(
            EXECUTOR_CORE_POOL_SIZE,
            EXECUTOR_MAX_POOL_SIZE,
            EXECUTOR_THREAD_KEEP_ALIVE,
            TimeUnit.SECONDS,
            s_executorWorkerPool,
            sThreadFactory,
            new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * Each downloader adds itself in its constructor, so clearAllCaches and invalidateAllCaches
     * reach every instance. Nothing here removes entries.
     */
    protected static final List<ImageViewDownloader> s_registeredDownloaders =
            new ArrayList<ImageViewDownloader>(5);

    protected final EvictingCache<ImageKey, Bitmap> m_cache;

    /**
     * This is the placeholder drawable, carrying a weak link to the task that will replace it. The
     * view's current drawable therefore tells which task owns the view.
     */
    protected static final class DownloadedImage extends BitmapDrawable {
        private final WeakReference<ImageDownloadTask> m_taskWeakReference;

        public DownloadedImage(ImageDownloadTask task, Resources res, Bitmap bm) {
            super(res, bm);
            m_taskWeakReference = new WeakReference<ImageDownloadTask>(task);
        }

        public ImageDownloadTask getTask() {
            return m_taskWeakReference.get();
        }
    }

    final ImagePlaceholder m_placeholder;

    private Bitmap m_placeholderBitmap = null;
    protected int m_iPlaceholderIconHeight = 0;
    protected int m_iPlaceholderIconWidth = 0;

    /**
     * Tracks tasks started without an ImageView, since no drawable can lead back to them. An equal
     * key replaces the earlier task.
     */
    static Map<ImageKey, ImageDownloadTask> s_imageDownloadTasks =
            new HashMap<ImageKey, ImageDownloadTask>();

    protected ImageViewDownloader(ImagePlaceholder imagePlaceholder) {
        m_placeholder = imagePlaceholder;
        // This runs before subclass constructors, so instantiateNewCache must not rely on subclass
        // fields.
        m_cache = instantiateNewCache();

        int iPlaceholderResourceId = imagePlaceholder.getResourceId();
        Bitmap placeholderBitmap = ImageUtils.getBitmap(GlobalContext.getContext(), 
                                                        iPlaceholderResourceId);
        m_placeholderBitmap = placeholderBitmap;

        // The placeholder bitmap must load here, because its size is read right away.
        m_iPlaceholderIconHeight = m_placeholderBitmap.getHeight();
        m_iPlaceholderIconWidth = m_placeholderBitmap.getWidth();

        s_logger.log(Level.FINE,
                    CALCULATED_DIMENSION_MSG,
                    new Object[] { m_iPlaceholderIconWidth, m_iPlaceholderIconHeight });

        s_registeredDownloaders.add(this);
    }

    /**
     * @param imageView Any imageView
     * @return Retrieve the currently active download task (if any) associated
     *         with this imageView. null if there is no such task.
     */
    protected final ImageDownloadTask getImageDownloadTask(ImageView imageView) {
        // Only a view still showing a DownloadedImage has an active task. A view showing a
        // finished bitmap returns null.
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadedImage) {
                DownloadedImage downloadedDrawable = (DownloadedImage) drawable;
                return downloadedDrawable.getTask();
            }
        }
        return null;
    }

    /**
     * The view must not be null, because the resources come from it.
     */
    public void download(ImageKey imageKey, ImageView imageView) {
        download(imageKey, imageView, imageView.getResources());
    }

    /**
     * Downloads with no view. The result only reaches the cache and the view-less task map.
     */
    public void download(ImageKey imageKey, Resources res) {
        download(imageKey, null, res);
    }

    public void download(final ImageKey imageKey, final ImageView imageView, Resources res) {
        log("download for imageKey=" + imageKey);

        // First, null key
        if (imageKey == null) {
            if (imageView != null) {
                imageView.setImageBitmap(m_placeholderBitmap);
            }

            return;
        }

        // Then, hit cache
        // Note: Some method should try hard to verify
        // that the cached version is still fresh
        Bitmap bSourceImage = getCachedImage(imageKey);
        if (bSourceImage != null) {
            logCache("cache hit:" + imageKey);
        } else {
            logCache("cache MISS: will need to download");
        }

        // Staleness is checked even on a cache hit, so a stale cached bitmap is dropped and
        // fetched again.
        boolean bImageKeyStale = isKeyStale(imageKey);

        if (bSourceImage == null || bImageKeyStale) {
            logCache("bImageKeyStale:"+bImageKeyStale);
            if (bImageKeyStale)
                invalidate(imageKey);    // remove existing stale version from cache

            // Check to make sure that there is not an existing thread already trying to download
            // this profile picture.
            if (cancelTask(imageKey, imageView)) {
                // Runs only when cancelTask returns true. False means this view's task is already
                // loading the same key.
                downloadAsynchronously(imageView, imageKey, res);
            }
        } else {

            // Finally, use the cached image synchronously so
            // we do not flash back the placeholder bitmap

            downloadComplete(imageView, bSourceImage, imageKey);
        }
    }

    protected void downloadComplete(ImageView imageView,
                                    Bitmap bAvatar,
                                    ImageKey imageKey) {
        setBitmapAdjustImageView(imageView, bAvatar);
    }

    protected final void downloadAsynchronously(ImageView imageView,
                                                ImageKey imageKey,
                                                Resources res) {
        log("downloadAsynchronously");

        ImageDownloadTask imageDownloadTask = new ImageDownloadTask(imageView, imageKey);
        // The view shows the placeholder wrapped with its task until the download finishes. That
        // wrapper is how a later call finds and cancels the task.
        DownloadedImage downloadedImage = new DownloadedImage(imageDownloadTask, 
                                                              res,
                                                              m_placeholderBitmap);
        if (imageView != null) {
            setDrawableAdjustImageView(imageView, downloadedImage);
        }

        // The key travels as a parameter. m_imageKey stays null until doInBackground starts.
        imageDownloadTask.executeOnExecutor(s_downloadTaskExecutor, imageKey);
    }

    protected abstract byte[] downloadImage(ImageKey imageKey);

    protected Bitmap decode(byte[] bAvatarData) {        
        // BitmapFactory returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bAvatarData, 0, bAvatarData.length);
    }

    protected Bitmap.CompressFormat getCompressFormat(Bitmap bitmap) {
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        if (bitmap.hasAlpha()) {
            Bitmap.CompressFormat alphaCompressFormat = Bitmap.CompressFormat.PNG;
        }
        
        return Bitmap.CompressFormat.WEBP;
    }
    /**
     * Cancels a running download for the image view unless it is already downloading the key.
     * @return true if no download for the same key is in progress (any other
     *         download was canceled), false if the same key is already being
     *         downloaded and should be left alone
     */
    protected final boolean cancelTask(ImageKey imageKey, ImageView imageView) {
        ImageDownloadTask imageDownloadTask = getImageDownloadTask(imageView);

        if (imageDownloadTask == null) {
            return true;
        }

        ImageKey imageDownloading = imageDownloadTask.m_imageKey;
        // A queued task that has not started yet has a null key, so it is always canceled.
        if (imageDownloading == null || !imageDownloading.equals(imageKey)) {
            imageDownloadTask.cancel(true);
        } else {
            // The same avatar is already being downloaded
            return false;
        }

        return true;
    }

    public Bitmap getCachedImage(final ImageKey imageKey) {
        return m_cache.get(imageKey);
    }

    protected abstract EvictingCache<ImageKey, Bitmap> instantiateNewCache();

    protected Bitmap downloadAndCache(final ImageKey imageKey) {
        log("downloadAndCache=" + imageKey);

        // Checked again on the worker thread, because another task may have filled the cache since
        // download() looked.
        Bitmap bSourceImage = m_cache.get(imageKey);
        if (bSourceImage != null) {
            logCache("cache hit(2)" + imageKey);
            return bSourceImage;
        } else {
            logCache("cache MISS(2)" + imageKey);
        }

        try {
            Bitmap bInflated = null;
            byte[] bRawData ;

            // A key with ObjectId 0 gets one chance to be filled in by the subclass. If it stays
            // 0, nothing is downloaded or cached.
            if (imageKey.ObjectId == 0) {
                // No object id yet: let the subclass fill in the key from the server
                logCache("no object ID, populate user info from server");
                populateKeyFromServer(imageKey);

                if (imageKey.ObjectId == 0)
                    return null;

                // 1) try the cache again with the populated key
                bSourceImage = m_cache.get(imageKey);
                if (bSourceImage != null) {
                    logCache("cache hit(2)" + imageKey);
                    return bSourceImage;
                }
            }
            
            // 2) download the image
            logCache("cache MISS, download:"+imageKey);
            bRawData = downloadImage(imageKey);
            if (bRawData == null) {
                log("downloadImage null bytes, placeholder used for image key");
                // The placeholder is cached so later requests skip the server until it is evicted.
                // Returning null leaves the view on the placeholder.
                putInCache(imageKey, m_placeholderBitmap);
                return null;
            }

            // 3) decode the raw bytes
            bInflated = decode(bRawData);
            putInCache(imageKey, bInflated);
            return bInflated;
        }
        catch (XAPIException error) {
            s_logger.log(Level.SEVERE,
                    "[image] Unable to download image "
                    + (error.getRemoteExceptionInfo() == null
                    ? error.getMessage() : error.getRemoteExceptionInfo().StackTrace),
                    error);

            // A server error caches the placeholder. Other exceptions cache nothing, so the next
            // request tries again.
            putInCache(imageKey, m_placeholderBitmap);
        }
        catch (Exception error) {
            s_logger.log(Level.SEVERE,
                    "[image] Unable to download image",
                    error);
        }
        return null;
    }

    /**
     * Does nothing by default. Subclasses may set ObjectId on the key in place.
     */
    protected void populateKeyFromServer(final ImageKey imageKey) {
        // placeholder for some potential impl in derived class
    }

    protected void putInCache(final ImageKey imageKey, Bitmap bInflated) {
        logCache("putInCache=" + imageKey);
        // The only case we don't want to cache is when
        // user ObjectId not found. To do that we simply don't cache
        // by the same user Object Id.
        if (imageKey.ObjectId != 0) {
            m_cache.put(imageKey, bInflated);
        }
    }

    /**
     * Try and clear all caches in the application.
     */
    public static void clearAllCaches() {
        List<ImageViewDownloader> allDownloaders = s_registeredDownloaders;

        if (allDownloaders != null && allDownloaders.size() > 0) {
            for (ImageViewDownloader imageViewDownloader : allDownloaders) {
                imageViewDownloader.clearCache();
            }
        }
    }

    /**
     * Clears the cache of this downloader.
     */
    public void clearCache() {
        m_cache.clearCache();
    }

    /**
     * Tells all of the different image downloaders to try and invalidate the
     * key.
     */
    public static void invalidateAllCaches(ImageKey imageKey) {
        List<ImageViewDownloader> allDownloaders = s_registeredDownloaders;

        if (allDownloaders != null && allDownloaders.size() > 0) {
            for (ImageViewDownloader imageViewDownloader : allDownloaders) {
                imageViewDownloader.invalidate(imageKey);
            }
        }
    }

    public void invalidate(final ImageKey imageKey) {
        m_cache.remove(imageKey);
    }

    /**
     * True forces the cached entry to be dropped and downloaded again, even on a cache hit.
     */
    protected abstract boolean isKeyStale(final ImageKey imageKey);


    public final Bitmap getPlaceholder() {
        return m_placeholderBitmap;
    }

    protected final class ImageDownloadTask extends PooledAsyncTask<ImageKey, Void, Bitmap> {
        private final WeakReference<ImageView> m_imageViewReference;
        private volatile ImageKey m_imageKey = null;

        public ImageDownloadTask(ImageView imageView, ImageKey imageKey) {
            m_imageViewReference = new WeakReference<ImageView>(imageView);

            // if no image view then no backdoor, have to keep an eye on it
            if (imageView == null && imageKey != null) {
                s_imageDownloadTasks.put(imageKey, this);
            }
        }

        @Override
        protected Bitmap doInBackground(ImageKey... params) {
            // Set on the worker thread. cancelTask and onPostExecute read it.
            m_imageKey = params[0];

            if (m_imageKey == null) {
                return null;
            }

            return downloadAndCache(m_imageKey);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null result leaves the view on the placeholder.
            if (bitmap == null) {
                if (s_imageDownloadTasks.get(m_imageKey) == this) {
                    s_imageDownloadTasks.remove(m_imageKey);
                }
                return;
            }
            
            if (isCancelled()) {
                s_imageDownloadTasks.remove(m_imageKey);
                return;
            }

            ImageView imageView = null;
            ImageDownloadTask imageDownloadTask = null;
            // With a live view, ownership is read from the view's drawable. Otherwise it is read
            // from the view-less task map.
            if (m_imageViewReference != null && m_imageViewReference.get() != null) {
                imageView = m_imageViewReference.get();
                imageDownloadTask = getImageDownloadTask(imageView);
            } else {
                imageDownloadTask = s_imageDownloadTasks.get(m_imageKey);
            }

            // Change the image bitmap only if this process is still associated
            // with it.
            if (this == imageDownloadTask) {
                s_imageDownloadTasks.remove(m_imageKey);
                downloadComplete(imageView, bitmap, m_imageKey);

                if (imageView != null) {
                    // Fades from 20% to full opacity over 1000 ms.
                    Animation fadeInAnimation = new AlphaAnimation(0.2f, 1f);
                    fadeInAnimation.setDuration(1000L);
                    imageView.startAnimation(fadeInAnimation);
                }
            }
        }
    }

    private void setBitmapAdjustImageView(ImageView imageView, Bitmap bitmap) {
        if (imageView == null) {
            return;
        }

        imageView.setImageBitmap(bitmap != null ? bitmap : m_placeholderBitmap);
        adjustImageView(imageView);
    }

    private void setDrawableAdjustImageView(ImageView imageView, Drawable drawable) {
        if (imageView == null) {
            return;
        }

        if (drawable == null) {
            setBitmapAdjustImageView(imageView, m_placeholderBitmap);
            return;
        }

        imageView.setImageDrawable(drawable);
        adjustImageView(imageView);
    }

    /**
     * Every view is forced to the placeholder's pixel size, whatever the downloaded bitmap's size.
     * The view must already have layout params.
     */
    private void adjustImageView(ImageView imageView) {
        imageView.getLayoutParams().height = m_iPlaceholderIconHeight;
        imageView.getLayoutParams().width = m_iPlaceholderIconWidth;

        imageView.setMaxHeight(m_iPlaceholderIconHeight);
        imageView.setMaxWidth(m_iPlaceholderIconWidth);

        imageView.setMinimumHeight(m_iPlaceholderIconHeight);
        imageView.setMinimumWidth(m_iPlaceholderIconWidth);
    }

    /**
     * Returns whether or not verbose logging is currently enabled. Useful to
     * prevent invoking the log() method if it the information do not want to be
     * logged.
     * 
     * @return If verbose logging is currently enabled.
     */
    public static boolean isVerboseLog() {
        return MembershipSettings.isVerboseLog();
    }

    /**
     * Used to log important information for debugging purposes.
     * 
     * @param message
     *            The debugging information to be logged.
     */

    public static void log(final String message) {
        if (isVerboseLog()) {
            s_logger.info("[image]" + message);
        }
    }

    void logCache(final String message){
    }
}
