/* Stand-in for the content-server client library (not available here): per-user request context (credentials, auth scheme, user agent, charset). */
package oracle.stellent.ridc;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.auth.impl.BasicCredentials;
import oracle.stellent.ridc.auth.impl.BearerTokenCredentials;

public class IdcContext {

    public enum HttpAuthScheme {
        BasicAuth, BearerToken
    }

    private final Credentials m_credentials;
    private String m_userAgent;
    private HttpAuthScheme m_authScheme = HttpAuthScheme.BasicAuth;

    public IdcContext(Credentials credentials) {
        m_credentials = credentials;
    }

    public String getUserAgent() {
        return m_userAgent;
    }

    public void setUserAgent(String userAgent) {
        m_userAgent = userAgent;
    }

    public void setAuthScheme(HttpAuthScheme authScheme) {
        m_authScheme = authScheme;
    }

    public String getEncoding() {
        return "UTF-8";
    }

    /** Value of the Authorization header, or null when the credentials carry no secret. */
    public String getAuthorizationHeader() {
        if (m_authScheme == HttpAuthScheme.BearerToken && m_credentials instanceof BearerTokenCredentials) {
            char[] token = ((BearerTokenCredentials) m_credentials).getToken();
            return token == null ? null : "Bearer " + new String(token);
        }
        if (m_credentials instanceof BasicCredentials) {
            BasicCredentials basic = (BasicCredentials) m_credentials;
            String pair = basic.getUserName() + ":" + new String(basic.getPassword());
            return "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
        }
        // user-name-only (anonymous) credentials send no authorization
        return null;
    }
}
