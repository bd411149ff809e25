package welvatec.core.http.implOKHttp;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Network interceptor of the login client: notes each redirect the server answers with, with its
 * Location, before OkHttp acts on it.
 */
public class StopRedirectInterceptor implements Interceptor {

    private static final Logger sLogger = Logger.getLogger(LogCategory.OSN_API.getCategory());

    @Override
    public Response intercept(final Chain chain) throws IOException {
        final Response response = chain.proceed(chain.request());
        if (response.isRedirect()) {
            sLogger.log(Level.INFO, "[login] {0} redirect to {1}", new Object[]{response.code(), response.header("Location")});
        }
        return response;
    }
}
