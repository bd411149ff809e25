/*
 * Before each request continues down the OkHttp chain, this interceptor passes the request URL's
 * host to the shared ContentTrustManager, then forwards the request unchanged.
 */
package welvatec.core.http.implOKHttp;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class X509Interceptor implements Interceptor {
    private final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    private final ContentTrustManager trustManager;
    public X509Interceptor(ContentTrustManager trustManager)
    {
        this.trustManager = trustManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        String host = request.url().host();
        // setHost runs before chain.proceed, so the host is recorded before the request continues
        // down the chain.
        trustManager.setHost(host);
        return chain.proceed(request);
    }
}
