package com.oracle.ccs.mobile.android.ui.image.download;

import android.util.Log;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.build.Version;
import com.oracle.ccs.mobile.android.filesystem.DeviceFileSystem;
import com.oracle.ccs.mobile.android.ui.image.LibraryConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import welvatec.core.http.XHTTPHeader;

public class FileDownloaderUtility extends LibraryConstants
{
    private static final String USER_AGENT = Version.getUserAgent(Version.UserAgent.DOWNLOADER);

    /**
     * @param url - {@link String} absolute path to remote url.
     */
    protected static void downloadTo(String url, File file) throws IOException
    {
        // Open a stream from the URL
        HttpURLConnection httpUrlConn = ((HttpURLConnection) new URL(url).openConnection());
        // Each limit is 5 seconds, so a stalled host can hold a task for up to about 10 seconds.
        httpUrlConn.setConnectTimeout(CONNECTION_TIMEOUT);
        httpUrlConn.setReadTimeout(READ_TIMEOUT);
        httpUrlConn.setInstanceFollowRedirects(true);
        // Redirects are followed; an HTTP error status makes getInputStream throw, and the
        // IOException reaches the caller.
        InputStream urlInputStream = null;
        FileOutputStream fileOutputStream = null;
        try
        {
            urlInputStream = httpUrlConn.getInputStream();

            // Copy the stream to the file
            fileOutputStream = new FileOutputStream(file);
            try
            {
                copyStream(urlInputStream, fileOutputStream);
            }
            catch (final RuntimeException copyEx)
            {
                // A copy that stops early leaves a partial file, which is removed.
                file.delete();
                throw new IOException(copyEx);
            }

            // Free some resources
            fileOutputStream.close();
        }
        finally
        {
            if (fileOutputStream != null)
            {
                try
                {
                    fileOutputStream.close();
                }
                catch (final IOException e) { }
            }
            if (urlInputStream != null)
            {
                try
                {
                    urlInputStream.close();
                }
                catch (final IOException e) { }
            }
            httpUrlConn.disconnect();
        }
    }

    /**
     * @param url - {@link String} absolute path to remote url.
     */
    protected static void downloadFromInternalTo(String url, File file)
    {
        InputStream urlInputStream = null;
        BufferedOutputStream fileBufferedOutputStream = null;
        try
        {
            // Open a stream from the URL using okHttp
            final Request.Builder requestBuilder = new Request.Builder().url(url);
            // Building once yields the URI for the cookie lookup; the same builder still gets the
            // headers and is built again below.
            final URI requestUri = requestBuilder.build().url().uri();

            // Session headers and cookies are only sent to hosts the session holds cookies for
            final CookieStore cookieStore = Welvatec.getAPI().getSession().getOKHttpCookieStore();
            // With no cookie store, no session headers or cookies are added.
            final List<HttpCookie> cookies = cookieStore != null ? cookieStore.get(requestUri) : null;
            if (cookies != null && !cookies.isEmpty())
            {
                // Add session-specific headers
                for (final XHTTPHeader header : Welvatec.getAPI().getHeaders())
                {
                    requestBuilder.addHeader(header.getName(), header.getValue());
                }

                // Then manually add the session cookies
                for (final HttpCookie cookie : cookies)
                {
                    // Each cookie goes in its own Cookie header.
                    requestBuilder.addHeader("Cookie", cookie.getName() + "=" + cookie.getValue() + "; ");
                }
            }

            // Finish the request and execute
            final Request request = requestBuilder.build();
            final OkHttpClient okHttpClient = Welvatec.getAPI().getSession().getOkHttpClient();

            Response response = okHttpClient.newCall(request).execute();

            // A non-success status is logged and nothing is written to the file.
            if (!response.isSuccessful())
            {
                // java.util.logging formats with MessageFormat, so doubled quotes print one
                // literal quote around each value.
                s_logger.log(Level.WARNING, "[UI] Unable to download the image from ''{0}'' because the request returned an HTTP respone of ''{1}''", new Object[]{url, response});
                response.close();
                return;
            }

            // Use our global response to fetch the body input stream
            urlInputStream = new BufferedInputStream(response.body().byteStream(), 32768);

            // Copy the stream to the file
            fileBufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            try
            {
                copyStream(urlInputStream, fileBufferedOutputStream);
            }
            catch (final RuntimeException copyEx)
            {
                // A copy that stops early leaves a partial file, which is removed.
                file.delete();
                return;
            }

            // Free some resources
            fileBufferedOutputStream.close();
        }
        catch (final IOException ioEx)
        {
            // Only IOException is handled here; other throwables propagate to the caller.
            ioEx.printStackTrace();
        }
        finally
        {
            // Close failures are swallowed so cleanup never throws out of this method.
            if (urlInputStream != null)
            {
                try
                {
                    urlInputStream.close();
                }
                catch (final IOException e) { }

                if (fileBufferedOutputStream != null)
                {
                    try
                    {
                        fileBufferedOutputStream.close();
                    }
                    catch (final IOException e) { }
                }
            }
        }
    }

    /**
     * @return {@link CookieStore} for current session.
     */
    public static CookieStore getCookieStore()
    {
        return Welvatec.getAPI().getSession().getOKHttpCookieStore();
    }

    protected static File getTempDirectory()
    {
        return DeviceFileSystem.getRemoteImageDirectory();
    }

    /**
     * Assign file name with a prefix for file search.
     * Start with letter, because may happen a situations
     * to crop a first symbols, even numbers.
     */
    public static String getFileNameFromUrl(String url)
    {
        // A negative hash keeps its sign, e.g. -42 gives "osn-42".
        return "osn" + url.hashCode();
    }

    /**
     * Copy all bytes from one stream to another.
     *
     * @param from - {@link InputStream}
     * @param to - {@link OutputStream}
     */
    protected static void copyStream(InputStream from, OutputStream to)
    {
        try
        {
            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1 KB chunks until end of stream; a failure mid-copy is logged and rethrown
            // unchecked, so callers can discard the partial file.
            while ((read = from.read(buffer, 0, buffer.length)) != -1)
            {
                to.write(buffer, 0, read);
            }
        }
        catch (final Throwable t)
        {
            Log.e(TAG, String.format("Unable to copyStream: %s", t.getMessage()));
            throw new RuntimeException(t);
        }
    }

}
