/*
 * Loads bitmaps into ImageViews, first from an optional ImageCache memory cache and otherwise by
 * starting a BitmapWorkerTask on a shared executor. While a task runs, a placeholder AsyncDrawable
 * marks the view as busy. The AsyncDrawable's weak link back to its task lets later calls find,
 * reuse or cancel the load for the same view. Cache setup, clearing, flushing and closing run as
 * CacheAsyncTask messages. Subclasses supply processBitmap, and setImageDrawable shows a result
 * with an optional fade-in over the loading bitmap.
 */
package com.oracle.ccs.mobile.android.ui.util;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.lang.ref.WeakReference;
import java.util.logging.Logger;

public abstract class ImageWorker {
    private static final String TAG = "ImageWorker";
    /**
     * Length of the fade-in transition in milliseconds, as passed to
     * TransitionDrawable.startTransition.
     */
    private static final int FADE_IN_TIME = 200;
    
    protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /**
     * Null until addImageCache is called, and null again after a close message runs; every cache
     * operation here checks for null first.
     */
    protected ImageCache m_imageCache;
    private ImageCache.ImageCacheParams m_imageCacheParams;
    /**
     * Placeholder shown inside the AsyncDrawable while a load runs, and as the view background
     * during a fade-in; it stays null if never set.
     */
    protected Bitmap m_loadingBitmap;
    private boolean m_fadeInBitmap = true;
    boolean m_exitTasksEarly = false;
    protected boolean m_pauseWork = false;
    /**
     * Monitor guarding m_pauseWork; setPauseWork wakes every thread waiting on it when work
     * resumes.
     */
    final Object m_pauseWorkLock = new Object();

    protected Resources m_resources;

    private static final int MESSAGE_CLEAR = 0;
    private static final int MESSAGE_INIT_DISK_CACHE = 1;
    private static final int MESSAGE_FLUSH = 2;
    private static final int MESSAGE_CLOSE = 3;
    
    protected ImageWorker(Context context) {
        m_resources = context.getResources();
    }

    /**
     * Shows the image for a key in the view; a null key returns at once and leaves the view as it
     * is.
     */
    public void loadImage(Object cachingKey, ImageView imageView) {
        if (cachingKey == null) {
            return;
        }

        BitmapDrawable value = null;

        if (m_imageCache != null) {
            // The memory cache is keyed by the key's string form, so an Integer 42 and a String
            // "42" share one entry.
            value = m_imageCache.getBitmapFromMemCache(String.valueOf(cachingKey));
        }

        if (value != null) {
            s_logger.fine("ImageWorker.loadImage: bitmap found in memory cache " + cachingKey);
            // Bitmap found in memory cache
            imageView.setImageDrawable(value);
        } else if (cancelPotentialWork(cachingKey, imageView)) {
            s_logger.fine("ImageWorker.loadImage: loading image " + cachingKey);
            // A new task starts only when the view has no load in progress, or when its old load
            // was for another key and was just cancelled. The placeholder is set before execution
            // so that a repeated call finds the running task.
            final BitmapWorkerTask task = new BitmapWorkerTask(this, imageView);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(m_resources, m_loadingBitmap, task);
            imageView.setImageDrawable(asyncDrawable);

            task.executeOnExecutor(PooledAsyncTask.DUAL_THREAD_EXECUTOR, cachingKey);
        }
    }
    
    /**
     * Implemented by subclasses to produce the bitmap for a caching key.
     */
    protected abstract Bitmap processBitmap(Object cachingKey);

  
    public void setLoadingImage(Bitmap bitmap) {
        m_loadingBitmap = bitmap;
    }

  
    public void setLoadingImage(int resId) {
        m_loadingBitmap = BitmapFactory.decodeResource(m_resources, resId);
    }

 
    public void addImageCache(FragmentManager fragmentManager,
            ImageCache.ImageCacheParams cacheParams) {
        m_imageCacheParams = cacheParams;
        m_imageCache = ImageCache.getInstance(fragmentManager, m_imageCacheParams);
        // The disk cache is initialized by a queued CacheAsyncTask rather than within this call,
        // while the memory cache is usable at once.
        new CacheAsyncTask().execute(MESSAGE_INIT_DISK_CACHE);
    }

    public void addImageCache(Activity activity, String diskCacheDirectoryName) {
        m_imageCacheParams = new ImageCache.ImageCacheParams(activity, diskCacheDirectoryName);
        m_imageCache = ImageCache.getInstance(activity.getFragmentManager(), m_imageCacheParams);
        new CacheAsyncTask().execute(MESSAGE_INIT_DISK_CACHE);
    }
 
    public void setImageFadeIn(boolean fadeIn) {
        m_fadeInBitmap = fadeIn;
    }

    
    public void setExitTasksEarly(boolean exitTasksEarly) {
        s_logger.fine("ImageWorker: setting Exit Tasks early to " + exitTasksEarly);
    	
    	m_exitTasksEarly = exitTasksEarly;
        // Clearing the pause also wakes any threads waiting on the pause lock.
        setPauseWork(false);
    }
    
    
    public ImageCache getImageCache() {
    	return m_imageCache;
    }

    public static void cancelWork(ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            bitmapWorkerTask.cancel(true);
        }
    }

    /**
     * Returns false only when the view already has a live task for an equal key. For example, with
     * a task loading "a", a new request for "b" cancels it and returns true.
     */
    public static boolean cancelPotentialWork(Object cachingKey, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final Object bitmapCachingKey = bitmapWorkerTask.m_cachingKey;
            if (bitmapCachingKey == null || !bitmapCachingKey.equals(cachingKey)) {
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress.
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     * Finds the task through the view's current drawable; a null view, any other drawable type or
     * a collected task gives null.
     */
    static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }

        return null;
    }

    protected class CacheAsyncTask extends PooledAsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            // The message code must be a boxed Integer; codes other than the four constants do
            // nothing.
            switch ((Integer) params[0]) {
                case MESSAGE_CLEAR:
                    clearCacheInternal();
                    break;
                case MESSAGE_INIT_DISK_CACHE:
                    initDiskCacheInternal();
                    break;
                case MESSAGE_FLUSH:
                    flushCacheInternal();
                    break;
                case MESSAGE_CLOSE:
                    closeCacheInternal();
                    break;
            }
            return null;
        }
    }

    protected void initDiskCacheInternal() {
        if (m_imageCache != null) {
            m_imageCache.initDiskCache();
        }
    }

    protected void clearCacheInternal() {
        if (m_imageCache != null) {
            m_imageCache.clearCache();
        }
    }

    protected void flushCacheInternal() {
        if (m_imageCache != null) {
            m_imageCache.flush();
        }
    }

    protected void closeCacheInternal() {
        if (m_imageCache != null) {
            m_imageCache.close();
            // Dropping the reference makes later loads skip the memory cache and turns the other
            // cache operations into no-ops.
            m_imageCache = null;
        }
    }

  
    /**
     * These three methods only queue a CacheAsyncTask, so the cache work happens after the call
     * returns.
     */
    public void clearCache() {
        new CacheAsyncTask().execute(MESSAGE_CLEAR);
    }

    public void flushCache() {
        new CacheAsyncTask().execute(MESSAGE_FLUSH);
    }

    public void closeCache() {
        new CacheAsyncTask().execute(MESSAGE_CLOSE);
    }

    protected void setImageDrawable(ImageView imageView, Drawable drawable) {
    	     	
    	s_logger.info("ImageWorker.setImageDrawable");
        if (m_fadeInBitmap) {
            // Fades from transparent to the new drawable, with the loading bitmap as background so
            // the placeholder stays visible underneath during the fade.
            final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
                    new ColorDrawable(m_resources.getColor(android.R.color.transparent)),
                    drawable
            });
            imageView.setBackgroundDrawable(new BitmapDrawable(m_resources, m_loadingBitmap));

            imageView.setImageDrawable(td);
            td.startTransition(FADE_IN_TIME);
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    public void setPauseWork(boolean pauseWork) {
        synchronized (m_pauseWorkLock) {
            m_pauseWork = pauseWork;
            if (!m_pauseWork) {
                m_pauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * Placeholder that shows the loading bitmap and holds its task only weakly, so the drawable
     * does not keep a finished or cancelled task reachable.
     */
    public static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference =
                    new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }
}
