/*
 * Downloads document thumbnails, which the server sends as a data URI with a Base64 body, and
 * decodes them into RGB_565 bitmaps. instanceOf pools downloaders by the placeholder's resource
 * ID, so every caller using the same resource ID shares one instance. instantiateNewCache supplies
 * a ThumbnailCache for the images. Because isKeyStale always returns false, a cached thumbnail is
 * never re-fetched because of staleness.
 */
package com.oracle.ccs.mobile.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.SparseArray;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.cache.EvictingCache;

import welvatec.common.modules.document.XDocumentModule;
import welvatec.core.id.XObjectID;

/**
 * Handles downloading document thumbnails and places them in cache
 *
 */
public final class DocumentThumbnailDownloader extends ImageViewDownloader
{
	/*********************************************/
	/* Fields 									 */
    /*********************************************/

	// Needed to convert from the provided placeholder resource ID to the DocumentThumbnailDownloader
	private static final SparseArray<DocumentThumbnailDownloader> s_instances = new SparseArray<DocumentThumbnailDownloader>(1);


	// Max 50 images each living of 15 minutes before being cleared
	private static class ThumbnailCache extends EvictingCache<ImageKey, Bitmap>
	{
		private static final int HARD_CACHE_CAPACITY = 50;
		/**
		 * 15 * 60 * 1000 = 900000 ms.
		 */
		private static final int DELAY_BEFORE_PURGE = 15 * 60 * 1000; // in milliseconds

		private ThumbnailCache()
		{
			super("osn-document-thumbnail-download-cache", HARD_CACHE_CAPACITY, true, DELAY_BEFORE_PURGE);
		}
	}

	/*********************************************/
	/* implements ImageViewDownloader		     */
	/*********************************************/

	@Override
	protected EvictingCache<ImageKey, Bitmap> instantiateNewCache()
	{
		return new ThumbnailCache();
	}

	/*********************************************/
	/* Methods								     */
	/*********************************************/
	
	private DocumentThumbnailDownloader(ImagePlaceholder placeholder)
	{
		super(placeholder);
	}
	
	public static DocumentThumbnailDownloader instanceOf(ImagePlaceholder placeholder)
	{
		// Pooling is keyed by resource ID rather than by the placeholder itself, so two
		// placeholders that share a resource ID get the same downloader, built with whichever
		// placeholder came first.
		int resourceId = placeholder.getResourceId();
		DocumentThumbnailDownloader instance = s_instances.get(resourceId);
		if (instance == null)
		{
			instance = new DocumentThumbnailDownloader(placeholder);
			s_instances.put(resourceId, instance);
		}
		return instance;
	}

	@Override
	protected Bitmap decode(byte[] data)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel and has no alpha, half the memory of ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}	

	@Override
	protected boolean isKeyStale(ImageKey key)
	{
		// thumbnails never go stale
		return false;
	}

	@Override
	protected byte[] downloadImage(ImageKey imageKey)
	{
		// A null data URI means the server has no thumbnail, and it is passed on as null bytes.
		String thumbDataURI = Welvatec.getAPI().call(XDocumentModule.Server.class).getThumbnailDataUri(XObjectID.valueOf(imageKey.ObjectId));
		if (thumbDataURI == null)
			return null;

		// Skips everything up to and including the first line separator before Base64-decoding.
		// Example: "header\nAAAA" decodes only "AAAA". If there is no separator, indexOf gives -1,
		// the +1 makes 0, and the whole string is decoded.
		return Base64.decode(thumbDataURI.substring(thumbDataURI.indexOf(System.getProperty("line.separator")) + 1), Base64.DEFAULT);
	}

}
