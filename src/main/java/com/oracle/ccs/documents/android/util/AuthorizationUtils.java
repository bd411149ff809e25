package com.oracle.ccs.documents.android.util;

import com.oracle.ccs.documents.android.api.OauthAuthenticationHandler;
import com.oracle.ccs.documents.android.api.OkHttpURLConnectionFactory;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.util.StringUtil;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import okhttp3.Credentials;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.client.RequestContext;

import org.apache.commons.lang3.StringUtils;

import welvatec.core.http.XHTTPSession;

/** Various helper methods for setting up authorization related headers. */
public final class AuthorizationUtils {
    /**
     * Header name under which all cookies are joined into one value in the returned header map.
     */
    public static final String COOKIE = "Cookie";
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    /**
     * Chooses the OSN or DOCS token in bearer mode, and the login username or the username in
     * basic mode.
     */
    public enum TokenType {
        DOCS,
        OSN,
    }

    /**
     * Returns a new list, so a caller changing it does not change the cookie store's own list.
     */
    public static List<HttpCookie> getDocsCookies() {
        List<HttpCookie> cookies = new ArrayList<HttpCookie>();
        cookies.addAll(OkHttpURLConnectionFactory.getCookieStore().getCookies());
        return cookies;
    }

    /**
     * Returns the authorization credential. The token is Bearer XXX (OAuth) or Basic XXX (basic auth).
     *
     * @param profile The user login profile.
     * @param type The type (either OSN or DOCS) to determine if the basic auth token should use
     * the login username or the username.
     * @return The authorization credential useable as a header either in HTTP or WebSocket
     * connections.
     */
    public static String getCredential(ConnectionProfile profile, TokenType type) {
        // Bearer when the profile says so; otherwise a Basic header is built from a username and
        // the stored password.
        String result;
        if (profile.isBearer()) {
            String token;
            switch (type) {
                case OSN:
                    token = profile.getOsnToken();
                    break;
                case DOCS:
                    token = profile.getDocsToken();
                    break;
                // Not reached with the two current values; any new value would give a blank token
                // and the warning below.
                default:
                    token = "";
                    break;
            }
            // A blank token is only logged, and the header still goes out as "Bearer " with
            // nothing after it.
            if (StringUtil.isBlank(token)) {
                s_logger.warning(OauthAuthenticationHandler.LOG_PREFIX + "Error - blank OAuth token for type=" + type);
            }
            result = "Bearer " + token;
        } else {
            String base64Usr;
            // DOCS uses the username and OSN uses the login username, which may differ for the
            // same profile.
            String username = type == TokenType.DOCS ? profile.getUsername() : profile.getLoginUsername();
            String password = ConnectionProfile.getPassword(profile);
            // OkHttp builds "Basic " plus the Base64 of "username:password".
            base64Usr = Credentials.basic(username, password);
            result = base64Usr;
        }
        return result;

    }
    /**
     * Initialize some extra headers with authorization information.  Works with both
     * OAuth and Basic Auth.
     *
     * @param type The type of client this headers will be used in.
     * @return The headers.
     */
    public static Map<String, String> getAuthorizationAndCookieHeaders(TokenType type, RequestContext context) {
        Map<String, String> customHeaders = new HashMap<String, String>();

        // Falls back to the server account manager's profile when the application has no current
        // account profile.
        ConnectionProfile profile = CloudDocumentsApplication.getCurrentAccountProfile();

        if (profile == null) {
            profile = ServerAccountManager.getCurrentConnectionProfile();
        }
        // With no profile at all the map is empty: no Authorization header and no cookies, not
        // even the access code.
        if (profile == null) {
            return customHeaders;
        }

        // Auth type (OAuth Bearer or Basic Auth).
        customHeaders.put("Authorization", getCredential(profile, type));

        // Session cookies.
        List<HttpCookie> httpCookies = OkHttpURLConnectionFactory.getCookieStore().getCookies();
        // Each pair ends in "; " because addCookieToHeaders joins pieces with no separator of its
        // own.
        if (httpCookies != null && !httpCookies.isEmpty()) {
            for (HttpCookie httpCookie : httpCookies) {
                addCookieToHeaders(customHeaders, httpCookie.getName() + "=" + httpCookie.getValue() + "; ");
            }
        }

        /*
         * XSession cookies. Cookies from documents were added above. These are for OSN traffic.
         * These are from a different cookie store than the above.
         */
        if (Welvatec.getAPI() != null && type.equals(TokenType.OSN)) {
            XHTTPSession session = Welvatec.getAPI().getSession();
            if (session != null) {
                httpCookies = session.getOKHttpCookieStore().getCookies();

                if (httpCookies != null && !httpCookies.isEmpty()) {
                    for ( HttpCookie httpCookie : httpCookies) {
                        addCookieToHeaders(customHeaders, httpCookie.getName() + "=" + httpCookie.getValue() + "; ");
                    }
                }
            }
        }

        // Shared link access code.
        if (context != null && StringUtils.stripToNull(context.publicLinkAccessCode) != null) {
            // Written with no trailing "; ", so it must stay the last cookie added. Example: id 12
            // and code ab give "dAccessCode-12=ab".
            addCookieToHeaders(customHeaders, "dAccessCode-" + context.publicLinkId + "=" + context.publicLinkAccessCode);
        }
        return customHeaders;
    }

    /**
     * Appends to any existing Cookie value as is, e.g. "a=1; " then "b=2; " gives "a=1; b=2; ".
     */
    private static void addCookieToHeaders(Map<String, String> customHeaders, String string) {
        String cookie = customHeaders.get(COOKIE);
        if (cookie == null) {
            customHeaders.put(COOKIE, string);
        } else {
            customHeaders.put(COOKIE, cookie + string);
        }
    }

    /** Returns a desktop browser user agent string. */
    public static String getFakeNonMobileUserAgentHeader() {
        return "Mozilla/5.0 (Windows NT 6.1; rv:12.0) Gecko/20120403211507 Firefox/12.0";
    }
}
