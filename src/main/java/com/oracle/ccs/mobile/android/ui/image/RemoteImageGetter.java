package com.oracle.ccs.mobile.android.ui.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.LruCache;
import android.widget.TextView;

import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides {@link Html.ImageGetter} instances that load remote images off the UI thread
 * on a shared thread pool and keep the resulting drawables in a memory cache.
 *
 * @see android.os.AsyncTask
 */
public class RemoteImageGetter
{
	// Logger instance used in this class
	protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

	/** Capacity of the worker queue. */
	private static final int EXECUTOR_WORK_POOL_SIZE = 30;
	/** Core size. */
	private static final int EXECUTOR_CORE_POOL_SIZE = 5;
	/** Maximum size. */
	private static final int EXECUTOR_MAX_POOL_SIZE = 5;
	/** Keep alive time in SECONDS. */
	private static final int EXECUTOR_THREAD_KEEP_ALIVE = 60; // SECONDS

	/** Uses static variables & methods for keep pool through instances. */
	private static final BlockingQueue<Runnable> s_executorWorkerPool = new ArrayBlockingQueue<Runnable>(EXECUTOR_WORK_POOL_SIZE, true);

	/**
	 * Sets the default thread factory.
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory()
	{
		/**
		 * Counter for created threads as their name.
		 */
		private final AtomicInteger m_counter = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r)
		{
			return new Thread(r, "gallery-thumbnail-thread-" + m_counter.getAndIncrement());
		}
	};

	/**
	 * An {@link Executor} that can be used to execute tasks in parallel.
	 *
	 * @see AsyncTask#executeOnExecutor(Executor, Object...)
	 */
	private static final Executor executor = new ThreadPoolExecutor(
			EXECUTOR_CORE_POOL_SIZE, EXECUTOR_MAX_POOL_SIZE, EXECUTOR_THREAD_KEEP_ALIVE, TimeUnit.SECONDS,
			s_executorWorkerPool, sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

	/** Cached resource. */
	private Resources resources;

	/** Placeholder download drawable loading. */
	private static Drawable placeholderLoading;
	/** Placeholder download drawable failed. */
	private static Drawable placeholderFailed;

	/** Memory cache for bitmaps. */
	private static LruCache<String, Drawable> m_bitmapCache = null;

	/**
	 * Every construction replaces the shared placeholders and the shared cache, so drawables
	 * cached through earlier instances are dropped.
	 */
	public RemoteImageGetter(final Context context)
	{
		resources = context.getResources();
		placeholderLoading = resources.getDrawable(R.drawable.loading_placeholder);
		// Html sizes the placeholder from its bounds, so without them the loading image takes no
		// space.
		placeholderLoading.setBounds(0, 0, placeholderLoading.getIntrinsicWidth(), placeholderLoading.getIntrinsicHeight());
		placeholderFailed = resources.getDrawable(R.drawable.failed_placeholder);
		placeholderFailed.setBounds(0, 0, placeholderFailed.getIntrinsicWidth(), placeholderFailed.getIntrinsicHeight());

        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;
        // Size is in kilobytes to match sizeOf: a 64 MB heap gives 65536 KB and a cache of 8192
        // KB.
        m_bitmapCache = new BitmapCache(cacheSize);
	}

	/**
	 * Background downloader with async tasks for bitmap download operations.
	 * Usage of declared TextView instance and its text, which must handle HTML content with image tags,
	 * follow by ImageGetterTaskData creation and attachment.
	 *
	 * Use TextView#setText(Html.fromHtml(htmlContent, hdg, null));
	 */
	public Html.ImageGetter create(final int spawnPosition, final String htmlContent, final TextView textView, final int defaultWidth)
	{
		return new Html.ImageGetter()
		{
			/**
			 * The only method should be implemented in ImageGetter interface
			 *
			 * Parsing each receive source obtain in Html.fromHtml
			 * Like:
			 * <img src="http://images.example/img/thumbs.gif" height="30" width="30" align="middle" />
			 * or
			 * <img src="source/images/white.gif" class="media-element file-full">
			 * @param source Image source string to form a URL
			 * @return bitmap drawable depending on image width (from image tag or default value)
			 */
			@Override
			public Drawable getDrawable(final String source)
			{
				// Try finding obtained bitmap drawable from cache
				final Drawable cachedDrawable = m_bitmapCache.get(source);
				// If cached bitmap ready to use
				if (cachedDrawable != null)
				{
					// The same Drawable instance is handed to every view showing this source.
					return cachedDrawable;
				}
				else // Otherwise start new async task
				{
					// The size attributes are important in a sense of its resolution
					final ImageGetterTaskData taskData = ImageGetterTaskData.create(spawnPosition, source, htmlContent, textView, defaultWidth);
					// Create and execute task
					final AsyncTask<Void, Void, Drawable> task;
					task = ImageGetterTask.create(resources, taskListener, taskData);
					// The shared pool has 5 threads and up to 30 queued tasks; when full, the
					// oldest queued task is dropped and never runs, so no listener call arrives
					// for it and its placeholder stays.
					task.executeOnExecutor(executor, (Void[]) null);
					// Initially - hold textView size
					return placeholderLoading;
				}
			}
		};
	}

	/** Task listener to control refresh operations. */
	private static final ImageGetterTaskListener taskListener = new ImageGetterTaskListener()
    {
        @Override
        public void onSuccess(ImageGetterTaskData data, Drawable drawable)
        {
            s_logger.log(Level.INFO, "put drawable in cache");
            // Keyed by source only, so the first decoded width for a URL is reused for every later
            // view.
            m_bitmapCache.put(data.getSourceUrl(), drawable);
            refreshTextView(data);
        }

        @Override
        public void onFailed(ImageGetterTaskData data)
        {
			// Nothing is cached on failure, so the next getDrawable for the same source starts a
			// new download.
			s_logger.severe("taskListener: failed loading image");
        }

        /**
         * Because we use an async task to load images and replace the default
         * placeholder with the actual image when ready, we have to reset the
         * text with the parsed content per new img tag handled.
         * @param taskData
         */
        private void refreshTextView(ImageGetterTaskData taskData)
        {
        	final TextView textView = taskData.getTextView();
        	if (textView == null)
        	{
				s_logger.log(Level.INFO, "taskListener: widget no longer exists.");
        		return;
        	}

        	// Ensure that this view was not recycled since async task started operation
        	Object positionObject = textView.getTag(R.id.osn_tag_position);
        	// Without an Integer under osn_tag_position, recycling cannot be checked, so the
        	// refresh is skipped.
        	if (!(positionObject instanceof Integer))
        	{
				s_logger.log(Level.INFO, "taskListener: widget was not properly tagged.");
        		return;
        	}

        	Integer position = (Integer)positionObject;
        	// Unboxes and compares values; a mismatch means the view now shows another row.
        	if (position != taskData.getSpawnPosition())
        	{
				s_logger.log(Level.INFO, "taskListener: widget missed position.");
        		return;
        	}

            // Re-parse HTML using the cached drawables
            textView.setText(Html.fromHtml(taskData.getHtmlContent(), imageGetterCached, null));
        }
    };

	/**
	 * Reads only the cache and never starts a task, so re-parsing after a download cannot trigger
	 * more downloads; misses still show the loading placeholder.
	 */
	private static final Html.ImageGetter imageGetterCached = new Html.ImageGetter()
	{
		@Override
		public Drawable getDrawable(final String source)
		{
			final Drawable resultDrawable = m_bitmapCache.get(source);
			return resultDrawable == null ? placeholderLoading : resultDrawable;
		}
	};

    private static final class BitmapCache extends LruCache<String, Drawable>
    {
        public BitmapCache(final int maxSize)
        {
            super(maxSize);
        }

        /**
         * Measure item size in kilobytes rather than units which is more
         * practical for drawables.
         */
        @Override
        protected int sizeOf(String key, Drawable bitmap)
        {
            // Only BitmapDrawables may be stored, otherwise this cast throws. An ARGB_8888 400x300
            // bitmap is 480000 bytes, counted as 468; one under 1024 bytes counts as 0.
            return ((BitmapDrawable) bitmap).getBitmap().getByteCount() / 1024;
        }
    }
}
