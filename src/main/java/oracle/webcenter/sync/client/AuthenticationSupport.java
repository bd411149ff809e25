/*
 * Probes a content server to learn which HTTP authentication schemes it offers, and builds the URL
 * used to request an OAuth token. getSupportedAuthenticationTypes opens a connection through the
 * configured proxy and timeout, reads the WWW-Authenticate header, and maps it to an EnumSet.
 * setProxy and setTimeout only affect connections opened after they are called.
 */
package oracle.webcenter.sync.client;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import oracle.webcenter.sync.exception.AuthenticationHeaderException;

public class AuthenticationSupport {

    private static final String WWW_AUTHENTICATE_HEADER = "WWW-Authenticate";
    private static final String AUTHENTICATE_BASIC = "basic";
    private static final String AUTHENTICATE_BEARER = "bearer";
    private static final String GET_SERVER_INFO = "?IdcService=GET_SERVER_INFO";

    private final URI server;
    private final String userAgent;
    private Proxy proxy = Proxy.NO_PROXY;
    /**
     * In milliseconds (45 seconds), applied to both the connect and read timeouts of each
     * connection.
     */
    private int timeout = 45 * 1000;

    public AuthenticationSupport(URI server, String userAgent) {
        this.server = server;
        this.userAgent = userAgent;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public EnumSet<AuthenticationType> getSupportedAuthenticationTypes() throws AuthenticationHeaderException, MalformedURLException, IOException {
        String url = server.toString() + GET_SERVER_INFO;

        HttpURLConnection conn = openHttpURLConnection(URI.create(url));
        try {
            // HttpURLConnection connects on the first header read, so this line performs the
            // request.
            String rawHeaderValue = conn.getHeaderField(WWW_AUTHENTICATE_HEADER);

            // A missing header is not treated as "no schemes". Instead it raises an exception that
            // carries the status code and all response headers.
            if (rawHeaderValue == null) {
                int responseCode = conn.getResponseCode();
                Map<String, List<String>> headers = conn.getHeaderFields();
                throw new AuthenticationHeaderException(responseCode, headers);
            }

            // Matching is case-insensitive substring matching. For example, "Basic realm=x,
            // Bearer" yields both types, while a header naming neither scheme yields an empty set.
            String headerValue = rawHeaderValue.toLowerCase();
            EnumSet<AuthenticationType> authenticationTypes = EnumSet.noneOf(AuthenticationType.class);

            if (headerValue.contains(AUTHENTICATE_BASIC)) {
                authenticationTypes.add(AuthenticationType.Basic);
            }

            if (headerValue.contains(AUTHENTICATE_BEARER)) {
                authenticationTypes.add(AuthenticationType.Bearer);
            }

            return authenticationTypes;
        } finally {
            // Runs on both the return and the throw paths.
            conn.disconnect();
        }
    }

    public URI getOAuthTokenURL(boolean json, String configName, String scope) {
        return getOAuthTokenURL(json, configName, scope, null);
    }

    public URI getOAuthTokenURL(boolean json, String configName, String scope, String clientId) {
        String serviceName = "GET_OAUTH_TOKEN";

        // Values are appended as given. For example, configName "cfg", scope null, clientId "abc"
        // and json true give
        // "web?IdcService=GET_OAUTH_TOKEN&functionName=cfg&dDeviceGUID=abc&IsJson=1".
        String path = "web?IdcService=" + serviceName + "&functionName=" + configName;

        if (scope != null) {
            path += "&scope=" + scope;
        }

        if (clientId != null) {
            path += "&dDeviceGUID=" + clientId;
        }

        path += "&IsJson=" + (json ? "1" : "0");

        return SyncClientUtils.resolveRelativeToServiceRoot(server, path);
    }

    private HttpURLConnection openHttpURLConnection(URI uri) throws MalformedURLException, IOException {
        URL url = uri.toURL();
        URLConnection conn = url.openConnection(proxy);

        // A non-HTTP scheme, such as a file URL, ends here with a message-less IOException.
        if (!(conn instanceof HttpURLConnection)) {
            throw new IOException();
        }

        HttpURLConnection httpConn = (HttpURLConnection) conn;
        // Only configures the connection; nothing is sent until a header or the response code is
        // read.
        httpConn.setRequestProperty("User-Agent", userAgent);
        httpConn.setConnectTimeout(timeout);
        httpConn.setReadTimeout(timeout);

        return httpConn;
    }
}
