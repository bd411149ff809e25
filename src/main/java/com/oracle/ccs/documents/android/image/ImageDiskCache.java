package com.oracle.ccs.documents.android.image;

import com.jakewharton.disklrucache.DiskLruCache;
import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.async.AsyncFutureTask;
import com.oracle.ccs.documents.android.async.BackgroundExecutors;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.util.FileSystemUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.DigestUtils;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Disk cache backed by the Jake Wharton disk LRU cache implementation. The disk
 * cache maintains a cap on the total disk space used, but the actual disk space
 * used will likely be lower since data is stored in units of disk blocks. I.e.,
 * the cap applies to the sum of the serialized sizes of the content files. That
 * sum is the apparent file size.
 */
public final class ImageDiskCache<KeyType> {

    /**
     * Version of the cache; must be bumped if the on-disk format changes so
     * that the existing cache does not try to be read using a newer
     * incompatible format
     */
    private static final int APP_VERSION = 2;
    /**
     * Helper for sizing caches in bytes; for example, 10 * MB is 10485760.
     */
    public static final long MB = 1024 * 1024;
    private static final Logger LOG = LogUtil.getLogger(ImageDiskCache.class);
    /**
     * Single instance of backing executor for all disk cache tasks.
     */
    private static final Executor asyncExecutor
        = BackgroundExecutors.newFixedThreadPool("img-disk-cache", 3);

    /**
     * The read lock guards every use of diskLruCache. The write lock is taken only to create or
     * delete it, so clearCache cannot delete the cache during a read or write in progress.
     */
    private final ReentrantReadWriteLock cacheLock
        = new ReentrantReadWriteLock();
    /**
     * This is null until first use, after clearCache, or after a failed open. Each later access
     * tries to open it again.
     */
    private DiskLruCache diskLruCache;
    private final String cacheName;
    private final long maxSize;
    private final boolean withMetadata;

    public ImageDiskCache(String cacheName, long maxSizeInBytes,
                          boolean withMetadata) {
        this.cacheName = cacheName;
        maxSize = maxSizeInBytes;
        this.withMetadata = withMetadata;
    }

    public ImageDiskCache(String cacheName, long maxSizeInBytes) {
        this(cacheName, maxSizeInBytes, false);
    }

    /**
     * Acquires the read lock upon return. If the cache has not yet been
     * opened, it is initialized under the write lock, which is then
     * downgraded to the read lock. This method is not idempotent; that is,
     * every invocation should be together with a read lock release.
     */
    private void acquireDiskLruCache() {
        cacheLock.readLock().lock();
        if (diskLruCache != null) {
            return;
        }

        // ReentrantReadWriteLock cannot upgrade a read lock to a write lock; trying would
        // deadlock, so the read lock is released first. Another thread may open the cache in this
        // gap.
        cacheLock.readLock().unlock();
        cacheLock.writeLock().lock();
        try {
            createDiskLruCache();
        } finally {
            // The read lock is taken before the write lock is released, so no writer such as
            // clearCache can null the cache in between.
            cacheLock.readLock().lock(); // Downgrade
            cacheLock.writeLock().unlock();
        }
    }

    private void createDiskLruCache() {
        if (!cacheLock.isWriteLockedByCurrentThread()) {
            throw new IllegalStateException(
                "Trying to create the disk cache without holding the write lock"
            );
        }

        final File dir = new File(
            FileSystemUtil.getCacheDirectory(ContentApplication.appCtx()), cacheName
        );
        try {
            // Checked again under the write lock because another thread may have opened the cache
            // while this one held no lock.
            if (diskLruCache != null) {
                // Cache already exists
                return;
            }
            LOG.log(Level.FINE, "Creating disk cache at " +
                "location: " + dir.getPath());
            // With metadata there are two values per entry: index 0 holds the image bytes and
            // index 1 holds the metadata string. Reads and writes use those same indexes.
            diskLruCache = DiskLruCache.open(
                dir,
                APP_VERSION,
                withMetadata ? 2 : 1,
                maxSize
            );
        } catch (IOException e) {
            // On failure diskLruCache stays null, so reads report a miss and getSize returns zero.
            LOG.log(Level.SEVERE, "Error initializing disk cache at " + dir, e);
        }
    }

    /**
     * Returns an input stream to the cached row.
     *
     * @param key the key into the cache
     * @return a buffered input stream if the entry was found and null
     * otherwise, will return null in case of any error
     */
    public final InputStream get(KeyType key) {
        // The caller owns the returned stream and should close it.
        acquireDiskLruCache();
        try {
            if (diskLruCache == null) {
                return null;
            }

            final DiskLruCache.Snapshot value = diskLruCache.get(convertKey(key));
            return value == null
                ? null
                : new BufferedInputStream(value.getInputStream(0));
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Error reading image from disk cache: "
                                  + key, e);
            return null;
        } finally {
            cacheLock.readLock().unlock();
        }
    }

    /**
     * Checks whether the given key exists in disk cache.
     *
     * @param key the key into the cache
     * @return true if an entry exists for the key, false otherwise or on any
     * error
     */
    public final boolean containsKey(KeyType key) {
        acquireDiskLruCache();
        try {
            if (diskLruCache == null) {
                return false;
            }
            final DiskLruCache.Snapshot value
                = diskLruCache.get(convertKey(key));
            IOUtils.closeQuietly(value);
            return value != null;
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Error reading image from disk cache: "
                                  + key, e);
            return false;
        } finally {
            cacheLock.readLock().unlock();
        }
    }

    /**
     * Fetches the bytes of the cache entry specified by the key.
     *
     * @param key the key into the cache
     * @return bytes of the requested image or null on any exception
     */
    public final byte[] getBytes(KeyType key) {
        acquireDiskLruCache();
        InputStream inp = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            if (diskLruCache == null) {
                return null;
            }

            final String convertKeyStr = convertKey(key);
            snapshot = diskLruCache.get(convertKeyStr);
            if (snapshot == null) {
                return null;
            }
            // The length of value 0 is cast to int, which limits an entry to Integer.MAX_VALUE
            // bytes.
            final int size = (int) snapshot.getLength(0);
            byte[] bytes = new byte[size];
            int pos = 0;
            inp = snapshot.getInputStream(0);
            // read may return fewer bytes than requested, so the loop repeats until the buffer is
            // full.
            while (pos < size) {
                pos += inp.read(bytes, pos, size - pos);
            }
            return bytes;
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Error reading image from disk cache: "
                                  + key, e);
            return null;
        } finally {
            cacheLock.readLock().unlock();
            // closeQuietly accepts the null left when the lookup missed before the stream was
            // opened.
            IOUtils.closeQuietly(inp);
            IOUtils.closeQuietly(snapshot);
        }
    }

    /**
     * notification interface to indicate result of an asynchronous retrieve
     * from the disk cache
     */
    public interface GetCompletionHandler<Img> {
        /**
         * client should connect the delivered bytes with the image view and
         * trigger a refresh of the view
         *
         * @param image is the image retrieved from the disk cache
         */
        void onDiskCacheHit(Img image);

        /**
         * client should trigger a download of the thumbnail from the server and
         * update the thumbnail ImageView upon download completion
         */
        void onDiskCacheMiss();
    }

    /**
     * Fetches the bytes of a cache entry specified by the key on a background
     * thread, delivering the result to a listener.
     *
     * @param key     the key into the cache, also identifies the bytes that
     *                will be delivered
     * @param handler the listener that will be notified when a result is ready
     */
    public FutureTask<byte[]> getBytesAsync(
        final KeyType key,
        final GetCompletionHandler<byte[]> handler) {

        // Runs on the shared pool of three threads. GetTask reports a hit for non-null bytes, and
        // a miss for null bytes or any exception.
        final GetTask<byte[]> getTask = new GetTask<>(
            new Callable<byte[]>() {
                @Override
                public byte[] call() throws Exception {
                    return getBytes(key);
                }
            },
            handler
        );
        // Returned so the caller can cancel the task or wait for the bytes.
        asyncExecutor.execute(getTask);
        return getTask;
    }

    /**
     * Returns a two-part structure with the thumbnail image bytes and the
     * client-supplied metadata. If the metadata is not present, the object's
     * metadata field is null.
     *
     * @param key the key into the cache
     * @return the image data, or null if the disk cache entry does not exist or
     * cannot be read
     */
    public ImageWithMetadata getImageData(KeyType key) {
        acquireDiskLruCache();
        try {
            if (diskLruCache == null) {
                return null;
            }
            final String converted = convertKey(key);
            final DiskLruCache.Snapshot snapshot = diskLruCache.get(converted);
            if (snapshot == null) {
                return null;
            }

            // The snapshot is closed as soon as both values are copied, because ImageWithMetadata
            // holds a byte array rather than the open stream.
            try {
                return new ImageWithMetadata(snapshot, withMetadata);
            } finally {
                snapshot.close();
            }
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Error reading image from disk cache: "
                                  + key, e);
            return null;
        } catch (JSONException e) {
            LOG.log(Level.SEVERE,
                "Error reading image metadata from disk cache: " + key, e);
            return null;
        } finally {
            cacheLock.readLock().unlock();
        }
    }

    /**
     * Adds the specified record key/image to the disk cache on a background
     * thread.
     *
     * @param key   the key of the entry that will be written
     * @param image bytes will be persistently saved in the disk cache
     */
    public void putAsync(final KeyType key, final byte[] image) {
        // Queued on the same pool as reads, so a get issued right after this call may still miss
        // or return the earlier bytes.
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                put(key, image);
            }
        });
    }

    /**
     * Adds the specified record key/image to the disk cache.
     *
     * @param key   the key of the entry that will be written
     * @param bytes will be persistently saved in the disk cache
     */
    public void put(KeyType key, byte[] bytes) {
        put(key, new ByteArrayInputStream(bytes), "");
    }

    /**
     * Adds the specified record key/image to the disk cache.
     *
     * @param key    the key of the entry that will be written
     * @param stream will be persistently saved in the disk cache
     */
    public final void put(KeyType key, InputStream stream) {
        put(key, stream, "");
    }

    /**
     * Replaces the specified record key/image and metadata in disk cache.
     *
     * @param key      the key of the entry that will be written
     * @param imageWithMetadata the image/metadata object to be persisted in
     *                          the disk cache
     */
    public final void put(KeyType key, ImageWithMetadata imageWithMetadata) {
        // Null metadata is stored as an empty string.
        final String metadata = (imageWithMetadata.metadata == null) ? "" :
            imageWithMetadata.metadata.toString();
        put(key, imageWithMetadata.stream(), metadata);
    }

    private void put(KeyType key, InputStream stream, String metadata) {
        acquireDiskLruCache();
        try {
            if (diskLruCache == null) {
                return;
            }
            final String convertedKey = convertKey(key);

            DiskLruCache.Editor editor = diskLruCache.edit(convertedKey);
            // edit returns null while another edit of the same key is open; in that case this
            // write is skipped and nothing is logged.
            if (editor != null) {
                // Replace contents
                final OutputStream os = editor.newOutputStream(0);
                try {
                    IOUtils.copy(stream, os);
                    os.close(); // Must be successfully closed prior to commit
                    if (withMetadata) {
                        // Only caches opened with two values have an index 1 to write.
                        editor.set(1, metadata);
                    }
                    editor.commit();
                } finally {
                    IOUtils.closeQuietly(os);
                    // This does nothing after a successful commit. On any failure it discards the
                    // partly written entry, so a half-written image is never read.
                    editor.abortUnlessCommitted();
                }
            }
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Error writing image to disk cache: "
                                  + key, e);
        } finally {
            cacheLock.readLock().unlock();
        }
    }

    /**
     * Removes the entry mapped to the given key, if one exists.
     */
    public void remove(KeyType key) {
        acquireDiskLruCache();
        try {
            if (diskLruCache != null) {
                diskLruCache.remove(convertKey(key));
            }
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Error deleting entry from disk cache: "
                                  + key, e);
        } finally {
            cacheLock.readLock().unlock();
        }
    }

    /**
     * Default implementation of key conversion. Subclasses may override.
     *
     * @param key the key to convert
     * @return the converted key
     */
    protected String convertKey(KeyType key) {
        // SHA-1 hex is always 40 lowercase hex characters, which keeps any toString value within
        // the key characters and length DiskLruCache accepts. Keys with equal toString values
        // share one entry, and a null key throws NullPointerException.
        return DigestUtils.sha1Hex(key.toString());
    }

    /**
     * Clears all cached images from disk.
     */
    public final void clearCache() {
        LOG.info("Clearing the image disk cache");

        cacheLock.writeLock().lock(); // Prevent concurrent reads and writes
        try {
            // Opened first so delete can remove the cache directory even if this instance had not
            // opened it yet.
            createDiskLruCache();
            if (diskLruCache != null) {
                diskLruCache.delete();
                // The next acquire of the read lock will reinitialize the
                // cache.
                diskLruCache = null;
            }
        } catch (Exception swallowed) {
            LOG.log(Level.SEVERE, "Error clearing the cache", swallowed);
        } finally {
            cacheLock.writeLock().unlock();
        }
    }

    /**
     * @return the size of the disk cache, measured in bytes of content, or zero
     * if the cache is not available
     */
    public final long getSize() {
        acquireDiskLruCache();
        try {
            // Counts the lengths of all stored values, including metadata strings.
            return diskLruCache != null ? diskLruCache.size() : 0;
        } finally {
            cacheLock.readLock().unlock();
        }
    }

    /**
     * An AsyncFuture that notifies its listener that the image bytes were
     * fetched (or not) from the disk cache.
     */
    private final class GetTask<Img> extends AsyncFutureTask<Img> {
        private final GetCompletionHandler<Img> completionHandler;

        private GetTask(Callable<Img> callable,
                        GetCompletionHandler<Img> handler) {
            super(callable);
            completionHandler = handler;
        }

        @Override
        protected void onDone() {
            try {
                final Img image = get();

                // Null means the key was absent or the read failed; both cases are reported as a
                // miss.
                if (image != null) {
                    completionHandler.onDiskCacheHit(image);
                } else {
                    completionHandler.onDiskCacheMiss();
                }
            } catch (Exception e) {
                // A failed retrieval is treated as a cache miss.
                completionHandler.onDiskCacheMiss();
            }
        }
    }

    /**
     * A two-object result from the disk cache -- a byte array with the
     * image/thumbnail, plus a JSON object with client-supplied metadata
     */
    public static final class ImageWithMetadata {
        /**
         * the raw image bytes
         */
        public final byte[] data;
        /**
         * the optional metadata JSON object stored in the disk cache
         */
        public final JSONObject metadata;

        public ImageWithMetadata(byte[] data, JSONObject metadata) {
            this.data = data;
            this.metadata = metadata;
        }

        /**
         * Constructor for retrieving the disk cache entry data.
         *
         * @param snapshot          the disk cache snapshot for a given entry key
         * @param hasCustomMetadata whether the entry stores metadata as its
         *                          second value
         */
        private ImageWithMetadata(DiskLruCache.Snapshot snapshot, boolean hasCustomMetadata)
            throws IOException, JSONException {
            // IOUtils.readFully throws an IOException if the stream ends before the array is
            // filled.
            final int size = (int) snapshot.getLength(0);
            final BufferedInputStream imgStream
                = new BufferedInputStream(snapshot.getInputStream(0));
            data = new byte[size];
            IOUtils.readFully(imgStream, data);
            // new JSONObject throws JSONException for malformed text, and getImageData turns that
            // into null.
            final String json = hasCustomMetadata ? snapshot.getString(1) : "";
            metadata = json.isEmpty() ? null : new JSONObject(json);
        }

        /**
         * Each call returns a new stream over the same array, so one object can be passed to put
         * more than once.
         */
        public InputStream stream() {
            return new ByteArrayInputStream(data);
        }
    }
}
