package com.oracle.ccs.documents.android.download;

import androidx.collection.LruCache;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.util.Crypto;
import com.oracle.ccs.documents.android.util.FileSystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Singleton class to manage temporary downloaded files.
 */
public final class TempDownloadCache
{
   private static final Logger LOG = LogUtil.getLogger(TempDownloadCache.class);
   private static final String TEMP_DOWNLOAD_DIR = "temp-downloads";
   /**
    * Sizes are in bytes, because sizeOf weighs each entry by its byte size.
    */
   private static final int CACHE_MAX_SIZE = 50 * 1024 * 1024; // 50MB
   private static final int CACHE_SIZE_MARGIN = 1024 * 1024; // 1MB
   private static volatile TempDownloadCache instance;
   /**
    * The cache is replaced, not resized, when a single entry exceeds maxSize.
    */
   private LruCache<CacheKey, Entry> cache;

   private TempDownloadCache()
   {
      createCache(CACHE_MAX_SIZE);
   }

   private void createCache(final int size)
   {
      cache = new LruCache<CacheKey, Entry>(size) {
         @Override
         protected void entryRemoved(final boolean evicted, final CacheKey key, final Entry oldValue, final Entry newValue)
         {
            // Deletes the cached file whenever an entry leaves the cache, whether by eviction,
            // removal or replacement by put, so disk use follows the cache.
            oldValue.deleteFile();
         }

         @Override
         protected int sizeOf(final CacheKey key, final Entry value)
         {
            // Weight equals the entry's byte size, so maxSize acts as a byte budget.
            return (int)value.getSize();
         }
      };
   }

   /**
    * Clear the cache and temp folder on disk
    */
   public static synchronized void clearCache()
   {
      try
      {
         // Files on disk are deleted first. Dropping the instance means the next getInstance
         // builds an empty cache of the default size.
         FileUtils.deleteDirectory(getTempDownloadDir());
      }
      catch(final IOException e)
      {
         LOG.log(Level.WARNING, "Error cleaning up temp download directory");
      }
      instance = null;
   }

   public static TempDownloadCache getInstance()
   {
      if(instance == null)
      {
         synchronized(TempDownloadCache.class)
         {
            if(instance == null)
               instance = new TempDownloadCache();
         }
      }
      return instance;
   }

   public boolean contains(final CacheKey key)
   {
      // A lookup also marks the entry as recently used.
      return cache.get(key) != null;
   }

   public boolean contains(final ResourceId fileId, final String revId)
   {
      return contains(new CacheKey(fileId, revId));
   }

   public Entry get(final CacheKey key)
   {
      return cache.get(key);
   }

   /**
    * Add a new entry to the download cache.<br>
    * If the entry is larger than the cache, all existing entries (and their
    * files) are evicted and the cache is recreated with room for the entry.
    * 
    * @return the previous entry, or the existing newer entry if it was kept
    */
   public Entry put(final CacheKey key, final Entry entry)
   {
      synchronized(this)
      {
         // Don't replace if the existing entry is newer than the new one
         Entry existing = cache.get(key);
         // The existing entry is kept only when strictly newer; with equal modified times the new
         // entry replaces it.
         if(existing != null && existing.getModifiedTime().after(entry.getModifiedTime()))
            return existing;
            
         // Grow the cache when the entry exceeds its maximum size
         if(entry.getSize() > cache.maxSize())
         {
            // Evicting deletes every cached file through entryRemoved before the old cache is
            // discarded.
            cache.evictAll();
            // Leaves a 1 MB margin, so a 60 MB entry gives a 61 MB limit. The limit only grows
            // here and returns to 50 MB only after clearCache.
            createCache((int)entry.getSize() + CACHE_SIZE_MARGIN);
         }

         // Returns the replaced entry, whose file entryRemoved has already deleted.
         return cache.put(key, entry);
      }
   }

   public Entry remove(final CacheKey key)
   {
      // Removal also deletes the cached file.
      return cache.remove(key);
   }

   public int size()
   {
      return cache.size();
   }

   /**
    * @return temp download directory
    */
   private static File getTempDownloadDir()
   {
      // Kept under the app cache directory, which the system may clear on its own.
      return FileSystemUtil.getSubDirectory(ContentApplication.appCtx().getCacheDir(), TEMP_DOWNLOAD_DIR);
   }

   /**
    * Create a temp file with prefix <code>tmpd</code> in the temp download directory
    * and <b>existing extension</b>.
    * 
    * @param filename file name used for extension
    * @return new file
    * @throws IOException if there was an issue creating the file
    */
   public static File createTempFile(final String filename) throws IOException
   {
      // The name starts with tmpd and ends with the extension from filename. The unique middle
      // part keeps downloads with the same name apart.
      return File.createTempFile("tmpd", FileSystemUtil.getExtension(filename), getTempDownloadDir());
   }

   /**
    * Key used to maintain cache state.
    */
   public static final class CacheKey
   {
      public final ResourceId resourceId;
      public final String revisionId;

      public CacheKey(final ResourceId resourceId, final String revisionId)
      {
         super();
         this.resourceId = resourceId;
         this.revisionId = revisionId;
      }

      @Override
      public boolean equals(final Object o)
      {
         if (this == o) return true;
         if (o == null || getClass() != o.getClass()) return false;

         final CacheKey cacheKey = (CacheKey) o;

         // resourceId must not be null. revisionId may be null, and two null revisions are equal.
         if (!resourceId.equals(cacheKey.resourceId)) return false;
         if (!StringUtils.equals(revisionId, cacheKey.revisionId)) return false;
         return true;
      }

      @Override
      public int hashCode()
      {
         int result = resourceId.hashCode();
         // A null revision hashes to 0, which stays consistent with equals.
         result = 31 * result + ObjectUtils.hashCode(revisionId);
         return result;
      }
   }

   public static final class Entry
   {
      private final ResourceId resourceId;
      private final String revisionId;
      private final Calendar modifiedTime;
      private final String name;
      private final long size;
      private final File file;
      private final Crypto.CredentialsHolder masterKey;
      private final String initialValue;
      private final String etag;

      public Entry(final oracle.webcenter.sync.data.File file, final java.io.File cachedFile, final long size, final Crypto.CredentialsHolder masterKey, final String initialValue,
         final String etag)
      {
         super();
         this.resourceId = file.getResolvedResourceId();
         this.revisionId = file.getRevisionId();
         this.modifiedTime = file.getModifiedTime();
         this.name = file.getName();
         this.size = size;
         this.file = cachedFile;
         this.masterKey = masterKey;
         this.initialValue = initialValue;
         this.etag = etag;
      }

      public Calendar getModifiedTime()
      {
         return modifiedTime;
      }

      public String getName()
      {
         return name;
      }

      public long getSize()
      {
         return size;
      }

      public java.io.File getFile()
      {
         return file;
      }

      public String getETag()
      {
         return etag;
      }

      /**
       * @return stream for the cached file, decrypting if an initial value is set
       * @throws FileNotFoundException if the file was deleted
       * @throws GeneralSecurityException if there was an error constructing the value
       */
      public InputStream newInputStream() throws IOException, GeneralSecurityException
      {
         InputStream inputStream = new FileInputStream(file);
         // A null or empty initial value means the file was stored unencrypted.
         if(StringUtils.isNotEmpty(initialValue))
         {
            final InputStream fileStream = inputStream;
            boolean constructed = false;
            try
            {
               inputStream = Crypto.constructDecryptionStream(fileStream, masterKey, initialValue, Crypto.CipherType.AES_CIPHER);
               constructed = true;
            }
            finally
            {
               if(!constructed)
                  IOUtils.closeQuietly(fileStream);
            }
         }
         return inputStream;
      }

      public void deleteFile()
      {
         // A missing or already deleted file is ignored; only a failed delete is logged.
         if(file != null && file.exists() && !file.delete())
         {
            LOG.log(Level.WARNING, "Unable to remove temp download file with path ''{0}''", file.getPath());
         }
      }
   }
}
