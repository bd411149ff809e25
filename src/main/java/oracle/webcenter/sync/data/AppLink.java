/*
 * Immutable holder for a created app link: all four values are set once by the constructor and
 * only read afterwards.
 */
package oracle.webcenter.sync.data;

/**
 * Result of creating an app link: its id, refresh and access tokens and the URL to open.
 */
public class AppLink extends SyncDTO {
    private static final long serialVersionUID = 1L;

    private final String appLinkID;
    private final String appLinkRefreshToken;
    private final String appLinkAccessToken;
    private final String linkUrl;

    /**
     * The order is id, refresh token, access token, URL. All four are Strings, so swapping two
     * still compiles, and none is checked for null.
     */
    public AppLink(String appLinkID, String appLinkRefreshToken, String appLinkAccessToken, String linkUrl) {
        this.appLinkID = appLinkID;
        this.appLinkRefreshToken = appLinkRefreshToken;
        this.appLinkAccessToken = appLinkAccessToken;
        this.linkUrl = linkUrl;
    }

    public String getAppLinkID() {
        return appLinkID;
    }

    public String getAppLinkRefreshToken() {
        return appLinkRefreshToken;
    }

    public String getAppLinkAccessToken() {
        return appLinkAccessToken;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
