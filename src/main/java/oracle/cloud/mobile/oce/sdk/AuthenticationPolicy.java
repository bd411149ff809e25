package oracle.cloud.mobile.oce.sdk;

import java.util.Map;

/**
 * Credentials of a content client: the headers added to every request it makes and the
 * User-Agent it sends.
 */
public abstract class AuthenticationPolicy {
    private String userAgentHeader;

    /**
     * @return the headers that authorize a request (for example Authorization, Cookie)
     */
    public abstract Map<String, String> getAuthHeaders();

    public String getUserAgentHeader() {
        return userAgentHeader;
    }

    public void setUserAgentHeader(String userAgentHeader) {
        this.userAgentHeader = userAgentHeader;
    }
}
