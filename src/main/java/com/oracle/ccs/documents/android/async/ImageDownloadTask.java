/*
 * Downloads one key's thumbnail in the background through its downloader, then tells the
 * downloader the key is free and hands the bitmap to every drawable still waiting on it.
 */
package com.oracle.ccs.documents.android.async;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import oracle.webcenter.sync.client.RequestContext;

public final class ImageDownloadTask<T> extends AsyncTask<Void, Void, Bitmap> {
	private final AbstractThumbnailDownloader<T> imageDownloader;
	private final T imageKey;
	/**
	 * Weak references let views and their drawables be collected while the download is still
	 * running.
	 */
	private final LinkedList<WeakReference<DownloadedImageDrawable>> drawables = new LinkedList<WeakReference<DownloadedImageDrawable>>();
	private RequestContext requestContext = null;

	ImageDownloadTask(final AbstractThumbnailDownloader<T> imageDownloader, final T imageKey) {
		this.imageDownloader = imageDownloader;
		this.imageKey = imageKey;
	}

	public void setRequestContext(final RequestContext requestContext) {
		this.requestContext = requestContext;
	}

	void registerForCallback(final DownloadedImageDrawable d) {
		drawables.add(new WeakReference<DownloadedImageDrawable>(d));
	}
	
	@Override
	protected Bitmap doInBackground(final Void... params) {
		try {
			// The request context is bound to the pool thread only for this download and cleared
			// in finally, since pool threads are reused for other keys.
			if (this.requestContext != null) {
				RequestContext.setCurrent(this.requestContext);
			}
			
			return imageKey == null ? null : imageDownloader.downloadAndCache(imageKey);
		}
		finally {
			if (this.requestContext != null) {
				RequestContext.clearCurrent();
			}
		}
	}

	@Override
	protected void onPostExecute(final Bitmap result) {
		// Called first on every completion so the key is released even when the result is null or
		// the task was cancelled.
		imageDownloader.downloadCompleted(imageKey, result);
		// On null or cancellation, the waiting drawables simply keep showing their placeholders.
		if (result == null || isCancelled()) {
			return;
		}

		for (final WeakReference<DownloadedImageDrawable> d : drawables) {
			final DownloadedImageDrawable callback = d.get();
			if (callback != null) {
				callback.onImageDownloaded(result);
			}
		}
	}

	@Override
	protected void onCancelled(final Bitmap result) {
		imageDownloader.downloadCompleted(imageKey, result);
	}
}
