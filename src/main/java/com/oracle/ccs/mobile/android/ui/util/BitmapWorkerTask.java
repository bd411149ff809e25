/*
 * Loads one image in the background for an ImageWorker. The task waits while the worker's pause
 * flag is set, tries the worker's disk cache, then the worker's processBitmap, and wraps the
 * result in a drawable that it stores in the cache. On the main thread it hands the drawable to
 * the worker to show. It stops early if cancelled, if the worker asks tasks to exit early, or if
 * the view no longer refers back to this task.
 */
package com.oracle.ccs.mobile.android.ui.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.oracle.ccs.mobile.android.async.PooledAsyncTask;

import java.lang.ref.WeakReference;

/**
 * Loads the bitmap of one caching key for an {@link ImageWorker}: from the disk cache, else by
 * the worker's processBitmap; caches it and shows it in the view if the view still waits for it.
 */
public class BitmapWorkerTask extends PooledAsyncTask<Object, Void, BitmapDrawable> {

    /**
     * Set from the first execute argument when doInBackground starts; null before that.
     */
    Object m_cachingKey;
    private final ImageWorker m_worker;
    /**
     * Weak, so a queued task does not keep a discarded view alive.
     */
    private final WeakReference<ImageView> m_imageViewReference;

    public BitmapWorkerTask(ImageWorker worker, ImageView imageView) {
        m_worker = worker;
        m_imageViewReference = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected BitmapDrawable doInBackground(Object... params) {
        m_cachingKey = params[0];
        final String key = String.valueOf(m_cachingKey);
        synchronized (m_worker.m_pauseWorkLock) {
            // Waits on the worker's lock until the pause flag clears; onCancelled notifies that
            // lock so a cancelled task wakes and stops waiting.
            while (m_worker.m_pauseWork && !isCancelled()) {
                try {
                    m_worker.m_pauseWorkLock.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
        final ImageCache cache = m_worker.m_imageCache;
        Bitmap bitmap = null;
        if (cache != null && !isCancelled() && getAttachedImageView() != null && !m_worker.m_exitTasksEarly) {
            bitmap = cache.getBitmapFromDiskCache(key);
        }
        // processBitmap runs only on a disk cache miss.
        if (bitmap == null && !isCancelled() && getAttachedImageView() != null && !m_worker.m_exitTasksEarly) {
            bitmap = m_worker.processBitmap(m_cachingKey);
        }
        if (bitmap == null) {
            return null;
        }
        final BitmapDrawable drawable = new BitmapDrawable(m_worker.m_resources, bitmap);
        if (cache != null) {
            cache.addBitmapToCache(key, drawable);
        }
        return drawable;
    }

    @Override
    protected void onPostExecute(BitmapDrawable value) {
        if (isCancelled() || m_worker.m_exitTasksEarly) {
            value = null;
        }
        final ImageView imageView = getAttachedImageView();
        if (value != null && imageView != null) {
            m_worker.setImageDrawable(imageView, value);
        }
    }

    @Override
    protected void onCancelled(BitmapDrawable value) {
        super.onCancelled(value);
        synchronized (m_worker.m_pauseWorkLock) {
            m_worker.m_pauseWorkLock.notifyAll();
        }
    }

    /** The view, while it still shows this task's placeholder. */
    private ImageView getAttachedImageView() {
        final ImageView imageView = m_imageViewReference.get();
        // A recycled view may now be bound to another task; only the task the view still refers to
        // may draw into it.
        return ImageWorker.getBitmapWorkerTask(imageView) == this ? imageView : null;
    }
}
