package welvatec.core.http;

import welvatec.core.annotations.XDisallowInstantiation;
import welvatec.core.http.implOKHttp.XHTTPOkSession;

/**
 * Creates HTTP sessions.
 */
@XDisallowInstantiation
public final class XHTTPSessionManager {

    private XHTTPSessionManager() {
    }

    /**
     * @return a new session (own client and cookies) for the host, through the proxy when one is named
     */
    public static XHTTPSession getSession(final String hostURI, final String proxyHost, final int proxyPort) {
        return new XHTTPOkSession(hostURI, proxyHost, proxyPort);
    }
}
