/*
 * Draws a remote image inside a TextView. The drawable starts empty, and its constructor starts
 * one download task on a small shared pool. The task keeps one file per source in the device's
 * remote image directory and downloads it through the session's OkHttp client only when that file
 * is absent, then decodes it. When a bitmap results, the public Image field is set, the bounds are
 * sized to it, and the TextView is asked to lay out and redraw; draw then paints Image instead of
 * the empty base bitmap.
 */
package com.oracle.ccs.mobile.android.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.filesystem.DeviceFileSystem;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Request;
import okhttp3.Response;

import welvatec.core.http.XHTTPHeader;

public class AsynchronousDrawable extends BitmapDrawable {

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    private static final int EXECUTOR_CORE_POOL_SIZE = 1;
    private static final int EXECUTOR_MAX_POOL_SIZE = 3;
    private static final int EXECUTOR_THREAD_KEEP_ALIVE = 60;
    private static final int EXECUTOR_WORK_POOL_SIZE = 10;
    private final TextView m_container;
    /**
     * Null until a download succeeds; draw falls back to the empty base drawable while it is null.
     */
    public Drawable Image;
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger m_counter = new AtomicInteger(1);
        @Override
        public Thread newThread (Runnable runnable) {
            return new Thread (runnable, "asynchronous-drawable-thread-" + m_counter.getAndIncrement());
        }
    };
    /**
     * Fair queue holding at most 10 waiting downloads.
     */
    private static final BlockingQueue<Runnable> s_executorWorkerPool = new ArrayBlockingQueue<> (EXECUTOR_WORK_POOL_SIZE, true);
    /**
     * The pool keeps one core thread and adds threads, up to 3, only once the queue is full; idle
     * extra threads end after 60 seconds. For example, with 3 downloads running and 10 queued, a
     * 14th submission drops the oldest queued one, and that drawable then stays empty.
     */
    protected static final Executor s_downloadTaskExecutor = new ThreadPoolExecutor (
        EXECUTOR_CORE_POOL_SIZE,
        EXECUTOR_MAX_POOL_SIZE,
        EXECUTOR_THREAD_KEEP_ALIVE,
        TimeUnit.SECONDS,
        s_executorWorkerPool,
        sThreadFactory,
        new ThreadPoolExecutor.DiscardOldestPolicy()
    );

    public AsynchronousDrawable (TextView container, String src) {
        // The base bitmap is null, so nothing is drawn until Image is set.
        super(container.getResources(), (Bitmap) null);
        m_container = container;
        // Each instance starts exactly one fetch, at construction.
        new RemoteImageDownloadTask (this, src).executeOnExecutor(s_downloadTaskExecutor, (Void [])null);
    }

    @Override
    public void draw (Canvas c) {
        if (Image == null) {
            super.draw(c);
        } else {
            Image.draw(c);
        }
    }

    private final class RemoteImageDownloadTask extends PooledAsyncTask<Void, Void, BitmapDrawable> {

        private final AsynchronousDrawable m_drawable;
        private final String m_sSource;

        public RemoteImageDownloadTask (final AsynchronousDrawable d, final String sSource) {
            m_drawable = d;
            m_sSource = sSource;
        }

        @Override
        protected BitmapDrawable doInBackground(final Void... params) {
            final Context context = GlobalContext.getContext();
            final File dir = DeviceFileSystem.getRemoteImageDirectory();

            if (dir == null) {
                // no disk cache directory available
                return null;
            }

            // Assign the file
            final String sFilenmae = hash(m_sSource);
            // The file name is the source string's hashCode in decimal, which may start with a
            // minus sign; a null source maps to the name "null".
            final File file = new File(dir, sFilenmae);
            // An existing file counts as a cache hit and skips the network entirely.
            boolean bCacheHit = file.exists();

            // If the file doesn't exist, stream the contents to the file
            if (!bCacheHit) {

                if (s_logger.isLoggable(Level.FINE)) {
                    s_logger.log(Level.FINE, "[UI] Downloading remote image from ''{0}''...", m_sSource);
                }

                InputStream input = null;
                OutputStream output = null;

                try {
                    final Request.Builder request = new Request.Builder().url(m_sSource);
                    final URI uri = request.build().url().uri();

                    // Session headers and cookies only go to the hosts the session cookies belong to
                    final CookieStore cookies = Welvatec.getAPI().getSession().getOKHttpCookieStore();
                    if (cookies != null) {
                        // Cookies are looked up for the exact URI built from the source.
                        final List<HttpCookie> cookiz = cookies.get(uri);
                        if (cookiz != null && (!cookiz.isEmpty())) {
                            for (final XHTTPHeader header : Welvatec.getAPI().getHeaders()){
                                request.addHeader(header.getName(), header.getValue());
                            }
                            for (final HttpCookie cook : cookiz) {
                                // Each cookie goes out as its own Cookie header in the form
                                // name=value; .
                                final String cookie = cook.getName() + "=" + cook.getValue() + "; ";
                                request.addHeader("Cookie", cookie);
                            }
                        }
                    }

                    final Request req = request.build();
                    final Response response = Welvatec.getAPI().getSession().getOkHttpClient().newCall(req).execute();

                    // A non-success status closes the response and returns before the file is
                    // opened, so no file is created.
                    if (!response.isSuccessful()) {
                        s_logger.log(Level.WARNING, "[UI] Unable to download the image from ''{0}'' because the request returned an HTTP respone of ''{1}''", new Object[]{m_sSource, response});
                        response.close();
                        return null;
                    }

                    // The body is read through a 32 KB (0x8000) buffer, the same size as the copy
                    // buffer.
                    input = new BufferedInputStream(response.body().byteStream(), 0x8000);

                    output = new BufferedOutputStream(new FileOutputStream(file));
                    copy(input, output);

                } catch (Exception ex) {
                    s_logger.log(Level.WARNING, MessageFormat.format("[UI] Unable to stream the remote image at ''{0}''", m_sSource), ex);
                    // Deleting the partial file makes the exists check below return null and lets
                    // a later instance retry the download.
                    file.delete();
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException ex) {
                            s_logger.log(Level.WARNING, "[UI] The remote URL image stream cannot be closed.");
                        }
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException ex) {
                            s_logger.log(Level.WARNING, "[UI] The file stream cannot be closed when storing a remote image.");
                        }
                    }
                }
            }

            // Covers failed downloads, where the file was never written or was deleted.
            if (!file.exists()) {
                return null;
            }

            if (bCacheHit && s_logger.isLoggable(Level.FINE)) {
                s_logger.log(Level.FINE, "[UI] Cache hit for remote image ''{0}'' at ''{1}''", new Object[]{m_sSource, file.getPath()});
            }

            // return the bitmap drawable
            final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            // Undecodable data yields null and leaves the drawable empty.
            if (bitmap == null) {
                return null;
            }
            final BitmapDrawable d = new BitmapDrawable(context.getResources(), bitmap);
            // Bounds at the bitmap's intrinsic size give the TextView a size to measure.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }

        @Override
        protected void onPostExecute(final BitmapDrawable image) {
            super.onPostExecute(image);

            // A null result leaves the drawable empty and the container untouched.
            if (image != null) {
                m_drawable.Image = image;
                // Resizing this drawable and requesting layout lets the TextView re-measure the
                // image; invalidate then repaints it with the new Image.
                m_drawable.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
                m_container.requestLayout();
                m_container.invalidate();
            }

        }

        /**
         * Copies until read returns -1 and returns the total number of bytes written.
         */
        private long copy(final InputStream input, final OutputStream output) throws IOException {
            final byte[] buffer = new byte[0x8000]; // 32k
            long count = 0;
            int n = 0;
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
                count += n;
            }

            return count;
        }

        private String hash(final String sSource) {
            if (sSource == null) {
                return "null";
            }
            return "" + sSource.hashCode();
        }
    };
}
