/*
 * Two-level cache for decoded images. Drawables live in an in-memory LruCache, and their bitmaps
 * are also written, JPEG-compressed, to a DiskLruCache under MD5-hashed keys. The disk cache opens
 * only when initDiskCache runs; until then getBitmapFromDiskCache blocks on m_diskCacheLock, which
 * also serializes all disk access. getInstance keeps one cache per FragmentManager in a retained
 * fragment without a view.
 */
package com.oracle.ccs.mobile.android.ui.util;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Two-level bitmap cache of an {@link ImageWorker}: an LRU of drawables in memory, sized as a
 * share of the app's memory, over an LRU of compressed bitmaps on disk. One instance per screen
 * is kept in a retained fragment so that it survives configuration changes.
 */
public class ImageCache {

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    private static final String RETAIN_FRAGMENT_TAG = "ImageCache";
    /**
     * The disk cache holds at most 10 MB and opens only when the directory has more usable space
     * than this.
     */
    private static final int DISK_CACHE_SIZE = 10 * 1024 * 1024;
    /**
     * Each entry is opened with a single value, so its stream index is 0.
     */
    private static final int DISK_CACHE_INDEX = 0;

    /** Where and how big the caches are. */
    public static class ImageCacheParams {
        final File m_diskCacheDir;
        /**
         * Default 5 MB, counted in kilobytes like the sizes sizeOf returns.
         */
        int m_iMemCacheSizeKb = 5 * 1024;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            m_diskCacheDir = getDiskCacheDir(context, diskCacheDirectoryName);
        }

        /** The memory cache gets this share (0.01 to 0.8) of the app's maximum memory. */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
            }
            // With a 256 MB heap and 0.1, 0.1 * 268435456 / 1024 = 26214.4, which rounds to 26214
            // KB.
            m_iMemCacheSizeKb = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    private final ImageCacheParams m_params;
    private final LruCache<String, BitmapDrawable> m_memoryCache;
    private final Object m_diskCacheLock = new Object();
    private DiskLruCache m_diskCache;
    /**
     * True until the first initDiskCache finishes, and again while clearCache reopens the cache;
     * disk readers wait while it is set.
     */
    private boolean m_bDiskCacheStarting = true;

    private ImageCache(ImageCacheParams params) {
        m_params = params;
        m_memoryCache = new LruCache<String, BitmapDrawable>(params.m_iMemCacheSizeKb) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Each entry weighs its bitmap's byte count in KB, at least 1, so the LRU limit is
                // in KB; a 100x100 ARGB_8888 bitmap is 40000 bytes, which gives 39.
                return Math.max(1, value.getBitmap().getByteCount() / 1024);
            }
        };
    }

    /** The cache kept for the screen of the given fragment manager, made on first use. */
    public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
        RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(RETAIN_FRAGMENT_TAG);
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            // commitAllowingStateLoss lets the fragment be added even after the activity has saved
            // its state.
            fragmentManager.beginTransaction().add(retainFragment, RETAIN_FRAGMENT_TAG).commitAllowingStateLoss();
        }
        // Params take effect only when the cache is first created; a retained cache keeps the
        // params it was made with.
        if (retainFragment.m_cache == null) {
            retainFragment.m_cache = new ImageCache(params);
        }
        return retainFragment.m_cache;
    }

    /** Opens the disk cache; call it off the main thread. */
    public void initDiskCache() {
        synchronized (m_diskCacheLock) {
            // An open cache is left as it is; a null or closed one is opened again.
            if (m_diskCache == null || m_diskCache.isClosed()) {
                final File dir = m_params.m_diskCacheDir;
                if (dir.exists() || dir.mkdirs()) {
                    // When space is short or opening fails, the disk cache is not opened, and disk
                    // reads and writes then do nothing.
                    if (getUsableSpace(dir) > DISK_CACHE_SIZE) {
                        try {
                            m_diskCache = DiskLruCache.open(dir, 1, 1, DISK_CACHE_SIZE);
                        } catch (IOException e) {
                            s_logger.log(Level.WARNING, "[Image cache] Unable to open the disk cache", e);
                            m_diskCache = null;
                        }
                    }
                }
            }
            // Done even when opening failed, so that readers waiting in getBitmapFromDiskCache are
            // released and find no disk cache.
            m_bDiskCacheStarting = false;
            m_diskCacheLock.notifyAll();
        }
    }

    public BitmapDrawable getBitmapFromMemCache(String key) {
        return m_memoryCache.get(key);
    }

    /** The bitmap stored on disk under the key; null when there is none. Waits for the disk cache to open. */
    public Bitmap getBitmapFromDiskCache(String key) {
        synchronized (m_diskCacheLock) {
            // The loop covers spurious wakeups and clearCache setting the flag again.
            while (m_bDiskCacheStarting) {
                try {
                    m_diskCacheLock.wait();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the calling thread can still see it.
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            if (m_diskCache == null) {
                return null;
            }
            try {
                final DiskLruCache.Snapshot snapshot = m_diskCache.get(hashKey(key));
                if (snapshot == null) {
                    return null;
                }
                try (InputStream in = snapshot.getInputStream(DISK_CACHE_INDEX)) {
                    return BitmapFactory.decodeStream(in);
                }
            } catch (IOException e) {
                s_logger.log(Level.WARNING, "[Image cache] Unable to read from the disk cache", e);
                return null;
            }
        }
    }

    /** Keeps the drawable in memory and its bitmap on disk. */
    public void addBitmapToCache(String key, BitmapDrawable value) {
        if (key == null || value == null) {
            return;
        }
        // The memory copy is stored even when the disk cache is not open.
        m_memoryCache.put(key, value);
        synchronized (m_diskCacheLock) {
            if (m_diskCache == null) {
                return;
            }
            try {
                final String hashed = hashKey(key);
                final DiskLruCache.Snapshot snapshot = m_diskCache.get(hashed);
                // An existing entry is kept; only its snapshot is closed.
                if (snapshot == null) {
                    final DiskLruCache.Editor editor = m_diskCache.edit(hashed);
                    if (editor != null) {
                        try (OutputStream out = editor.newOutputStream(DISK_CACHE_INDEX)) {
                            // Stored as JPEG at quality 70, so the disk copy is smaller than the
                            // bitmap in memory but lossy.
                            value.getBitmap().compress(Bitmap.CompressFormat.JPEG, 70, out);
                        } catch (IOException e) {
                            // A failed write aborts the edit so no partial entry is committed,
                            // then the error reaches the outer catch and is logged.
                            editor.abort();
                            throw e;
                        }
                        editor.commit();
                    }
                } else {
                    snapshot.close();
                }
            } catch (IOException e) {
                s_logger.log(Level.WARNING, "[Image cache] Unable to write to the disk cache", e);
            }
        }
    }

    /** Empties both levels; the disk cache is opened again empty. */
    public void clearCache() {
        m_memoryCache.evictAll();
        synchronized (m_diskCacheLock) {
            // Raising the flag makes disk readers wait until initDiskCache below reopens the
            // cache.
            m_bDiskCacheStarting = true;
            if (m_diskCache != null && !m_diskCache.isClosed()) {
                try {
                    // delete closes the cache and removes its stored entries; initDiskCache then
                    // creates the directory again if it is gone.
                    m_diskCache.delete();
                } catch (IOException e) {
                    s_logger.log(Level.WARNING, "[Image cache] Unable to clear the disk cache", e);
                }
                m_diskCache = null;
            }
        }
        // Runs on the calling thread, so clearCache does disk work as well and belongs off the
        // main thread too.
        initDiskCache();
    }

    public void flush() {
        synchronized (m_diskCacheLock) {
            if (m_diskCache != null) {
                try {
                    m_diskCache.flush();
                } catch (IOException e) {
                    s_logger.log(Level.WARNING, "[Image cache] Unable to flush the disk cache", e);
                }
            }
        }
    }

    public void close() {
        synchronized (m_diskCacheLock) {
            if (m_diskCache != null) {
                try {
                    if (!m_diskCache.isClosed()) {
                        m_diskCache.close();
                    }
                } catch (IOException e) {
                    s_logger.log(Level.WARNING, "[Image cache] Unable to close the disk cache", e);
                }
                m_diskCache = null;
            }
        }
    }

    /** A directory of the given name in the app's cache directory. */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        return new File(context.getCacheDir(), uniqueName);
    }

    public static long getUsableSpace(File path) {
        return path.getUsableSpace();
    }

    /** Disk cache keys allow only [a-z0-9_-], so keys (uris) are stored by their MD5. */
    private static String hashKey(String key) {
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            // %032x pads with leading zeros, so every hash is 32 lowercase hex characters, all
            // allowed in disk keys.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // The fallback key is the non-negative String hash in decimal, which also uses only
            // allowed characters.
            return String.valueOf(key.hashCode() & 0x7fffffff);
        }
    }

    /** Keeps the cache of a screen across configuration changes. */
    public static class RetainFragment extends Fragment {
        ImageCache m_cache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps this fragment, and the cache it holds, across activity recreation.
            setRetainInstance(true);
        }
    }
}
