/*
 * Holds the User-Agent header value a content client sends, starting at the SDK default until an
 * app replaces it.
 */
package oracle.cloud.mobile.oce.sdk;

/**
 * Options of a content client.
 */
public class ContentSettings {
    static final String DEFAULT_USER_AGENT = "ContentSDK-Android";

    private String userAgentHeader = DEFAULT_USER_AGENT;

    public String getUserAgentHeader() {
        return userAgentHeader;
    }

    public void setUserAgentHeader(String userAgentHeader) {
        this.userAgentHeader = userAgentHeader;
    }
}
