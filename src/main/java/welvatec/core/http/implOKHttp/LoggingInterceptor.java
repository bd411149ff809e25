/*
 * OkHttp interceptor that logs the method, URL and headers of each request and passes it on
 * unchanged. It then logs the status code, URL, elapsed milliseconds and response headers before
 * returning the response as received.
 */
package welvatec.core.http.implOKHttp;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and its response (status, headers, time), for verbose HTTP logging.
 */
public class LoggingInterceptor implements Interceptor {

    private static final Logger sLogger = Logger.getLogger(LogCategory.OSN_API.getCategory());

    @Override
    public Response intercept(final Chain chain) throws IOException {
        final Request request = chain.request();
        final long start = System.nanoTime();
        sLogger.info("[http] --> " + request.method() + " " + request.url() + "\n" + request.headers());
        // If proceed throws, only the request has been logged and the exception propagates.
        final Response response = chain.proceed(request);
        // Nanoseconds divided by 1,000,000 give whole milliseconds, e.g. 2,500,000 ns logs as 2ms.
        sLogger.info("[http] <-- " + response.code() + " " + request.url() + " (" + (System.nanoTime() - start) / 1000000L + "ms)\n"
                + response.headers());
        return response;
    }
}
