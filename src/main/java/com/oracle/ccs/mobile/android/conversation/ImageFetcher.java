/*
 * Loads images from content URIs through a ContentResolver, decodes them scaled to the target
 * size, and keeps a second disk cache directory next to the caches managed by the base class. The
 * constructors only record the resolver and resolve the cache directory. initDiskCacheInternal
 * opens the extra DiskLruCache after the base caches are set up. The clear, flush and close
 * overrides each run the base step first and then act on that extra cache while holding
 * mHttpDiskCacheLock. Decoding enters through processBitmap(Object), which opens a stream for the
 * URI and decodes from its file descriptor.
 */
package com.oracle.ccs.mobile.android.conversation;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.oracle.ccs.mobile.android.log.LogCategory;
import com.jakewharton.disklrucache.DiskLruCache;
import com.oracle.ccs.mobile.android.ui.util.ImageCache;
import com.oracle.ccs.mobile.android.ui.util.ImageResizer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A simple subclass of {@link ImageResizer} that loads and resizes images read through a
 * {@link ContentResolver}.
 */
public class ImageFetcher extends ImageResizer
{
    private static final String TAG = "ImageFetcher";
    private static final String HTTP_CACHE_DIR = "http";
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes. This value is both the maximum size given to
     * DiskLruCache.open and the free space the directory must exceed before an open is tried.
     */
    private static final int HTTP_CACHE_SIZE = 10 * 1024 * 1024; // 10MB

    private File mHttpCacheDir;
    private DiskLruCache mHttpDiskCache;
    /**
     * Every read or write of mHttpDiskCache in the init, clear, flush and close paths happens
     * while holding this monitor.
     */
    private final Object mHttpDiskCacheLock = new Object();
    private ContentResolver mContentResolver;

	protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
	
    /**
     * Initialize providing a target image width and height.
     *
     * @param context
     * @param imageWidth
     * @param imageHeight
     */
    public ImageFetcher(Context context, int imageWidth, int imageHeight, ContentResolver contentResolver)
    {
        super(context, imageWidth, imageHeight);
        init(context, contentResolver);
    }

    /**
     * Initialize providing a single target image size (used for both width and height);
     *
     * @param context
     * @param imageSize
     */
    public ImageFetcher(Context context, int imageSize, ContentResolver contentResolver)
    {
        super(context, imageSize);
        init(context, contentResolver);
    }
    
	/**
	 * Shared by both constructors and runs after the super constructor. It sets no cache yet; the
	 * DiskLruCache is opened later by initDiskCacheInternal.
	 */
	private void init(Context context, ContentResolver contentResolver) 
	{
        mContentResolver = contentResolver;
        mHttpCacheDir = ImageCache.getDiskCacheDir(context, HTTP_CACHE_DIR);
	}

	@Override
    protected void initDiskCacheInternal()
    {
        super.initDiskCacheInternal();
        initHttpDiskCache();
    }

    private void initHttpDiskCache()
    {
        // A failed mkdirs is only logged. The usable-space check below then decides whether an
        // open is attempted at all.
        if (!mHttpCacheDir.exists() && !mHttpCacheDir.mkdirs())
        {
			s_logger.log(Level.WARNING, "[File System] Unable to create {0}", mHttpCacheDir);
        }
        synchronized (mHttpDiskCacheLock)
        {
            // With 10 MB or less of usable space, or when open throws, mHttpDiskCache stays null,
            // and the flush and close paths skip it.
            if (ImageCache.getUsableSpace(mHttpCacheDir) > HTTP_CACHE_SIZE)
            {
                try
                {
                    // The arguments are directory, app version 1, one value per entry, and the 10
                    // MB size cap.
                    mHttpDiskCache = DiskLruCache.open(mHttpCacheDir, 1, 1, HTTP_CACHE_SIZE);
                }
                catch (IOException e)
                {
                    mHttpDiskCache = null;
                }
            }
            // Runs after every attempt, whether or not the cache opened, so any thread waiting on
            // the lock is woken either way.
            mHttpDiskCacheLock.notifyAll();
        }
    }

    @Override
    protected void clearCacheInternal()
    {
        super.clearCacheInternal();
        synchronized (mHttpDiskCacheLock)
        {
            if (mHttpDiskCache != null && !mHttpDiskCache.isClosed())
            {
                try
                {
                    mHttpDiskCache.delete();
                }
                catch (IOException e)
                {
                    Log.e(TAG, "clearCacheInternal - " + e);
                }
                mHttpDiskCache = null;
                // Reopens an empty cache in the same directory. The nested synchronized block
                // inside initHttpDiskCache does not deadlock, because Java monitors are reentrant.
                initHttpDiskCache();
            }
        }
    }

    @Override
    protected void flushCacheInternal()
    {
        super.flushCacheInternal();
        synchronized (mHttpDiskCacheLock)
        {
            if (mHttpDiskCache != null)
            {
                try
                {
                    mHttpDiskCache.flush();
                }
                catch (IOException e)
                {
                    Log.e(TAG, "flush - " + e);
                }
            }
        }
    }

    @Override
    protected void closeCacheInternal()
    {
        super.closeCacheInternal();
        synchronized (mHttpDiskCacheLock)
        {
            if (mHttpDiskCache != null)
            {
                try
                {
                    if (!mHttpDiskCache.isClosed())
                    {
                        mHttpDiskCache.close();
                        // The reference is cleared only after close succeeds. If close throws, the
                        // field keeps the instance.
                        mHttpDiskCache = null;
                    }
                }
                catch (IOException e)
                {
                    Log.e(TAG, "closeCacheInternal - " + e);
                }
            }
        }
    }
    
    /**
     * The main process method, which will be called by the ImageWorker in the AsyncTask background
     * thread.
     *
     * @param data The data to load the bitmap, in this case, a content URI
     * @return The loaded and resized bitmap
     */    
    private Bitmap processBitmap(String data) 
    {
        // Open the image through the content resolver.
        FileDescriptor fileDescriptor = null;
        FileInputStream fileInputStream = null;
        Bitmap bitmap = null;
        try 
        {
			final Uri imageUri = Uri.parse(data);
			// The stream is cast to FileInputStream so that its FileDescriptor can be handed to
			// the decoder.
			fileInputStream = (FileInputStream) mContentResolver.openInputStream(imageUri);			
			fileDescriptor = fileInputStream.getFD();
        } catch (FileNotFoundException e) 
        {
			Log.e(TAG, "processBitmap - " + e);
        } catch (IOException e) 
        {
			Log.e(TAG, "processBitmap - " + e);
        } finally 
        {
			// The stream stays open while its descriptor is decoded
			if (fileDescriptor == null && fileInputStream != null) 
			{
			    try 
			    {
			        // Reached only when a stream opened but getFD failed. In that case the decode
			        // step is skipped.
			        fileInputStream.close();
			    } catch (IOException ignored) {}
			}
        }
        // Scale the bitmap
        if (fileDescriptor != null) 
        {
        	try 
        	{
				// Scales to mImageWidth and mImageHeight from the base class. An
				// IllegalArgumentException is logged, and bitmap stays null.
				bitmap = decodeSampledBitmapFromDescriptor(fileDescriptor, mImageWidth, mImageHeight, getImageCache());
			} catch (IllegalArgumentException exception) 
			{
				s_logger.log(Level.SEVERE,exception.getMessage(),exception);
			}
        	if (bitmap == null) 
        	{
        		s_logger.warning("ImageFetcher.processBitmap: Unable to return bitmap for " + data);
        	}
        } else 
        {
        	s_logger.warning("ImageFetcher.processBitmap: File descriptor is null for " + data);
    	}
        // Closes the stream after the descriptor has been decoded, or after a decode that failed.
        if (fileInputStream != null) 
        {
		    try 
		    {
		        fileInputStream.close();
		    } catch (IOException ignored) {}
		}
        s_logger.fine("ImageFetcher.processBitmap: returned bitmap = " + bitmap);
        // Null whenever opening, getting the descriptor, or decoding fails.
        return bitmap;
    }	
 
    @Override
    protected Bitmap processBitmap(Object data)
    {
        // Any object is turned into its string form first, so either a URI string or a Uri object
        // reaches the same parsing path.
        return processBitmap(String.valueOf(data));
    }
}
