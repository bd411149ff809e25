package com.oracle.ccs.documents.android.session;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.session.LoginTask.LoginResult;

import java.lang.ref.WeakReference;

/**
 * Gets the OAuth tokens needed for access to Sync Services. This is done
 * by loading the getOAuthToken call and capturing the tokens through the
 * page's JavaScript
 */

public class OAuthLoginWebAuthenticator
{
    public static final String                  PATH = "/documents/web";
    public static final String                  JS_FUNCTION = "setTokenData";
    /**
     * Name under which JsHandler is exposed to page JavaScript. The URL's functionName uses the
     * same value, so both must change together.
     */
    public static final String                  WEB_AUTHENTICATOR = "WebAuthenticator";
    private static final String                 LOGGING_TAG = "OAuthLog";
    // scope parameter, the scope value is appended when the request is made
    public static final String                  AUTH_SCOPE = "&scope=";
    public static final String                  DOCS = "DOCS";
    private static final String                  URL_TEMPLATE =
                                                    PATH                +
                                                    "?IdcService=GET_OAUTH_TOKEN&" +
                                                    "IsJson=0&" +
                                                    "functionName=" + WEB_AUTHENTICATOR + "." + JS_FUNCTION +
                                                    AUTH_SCOPE;
    private WebView                             m_webView;
    private WeakReference<WebAuthenticatorListener>
                                                m_callback;
    private Handler                             m_handler;
    private Activity                            m_activity;
    /**
     * These two flags keep onPageFinished from reporting FAILED after a token or an error has
     * already been delivered.
     */
    private boolean                             m_tokenReceived;
    private boolean                             m_errorReported;
    /**
     * The original request URL, used in onPageFinished to tell the
     * token page apart from other page loads.
     */
    private String                              m_requestUrl;
    /**
     * URL of the page currently loading in the WebView, used to accept
     * token data only from pages of the requested server.
     */
    private volatile String                     m_currentPageUrl;

    /**
     * Configures the WebView for the token page. JavaScript, DOM storage, this client and the
     * JsHandler bridge must all be in place before getAuthenticationToken loads the URL.
     */
    public OAuthLoginWebAuthenticator(WebView webView, Activity activity)
    {
        m_webView = webView;
        m_activity = activity;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);      // Needed to execute callback
        settings.setDomStorageEnabled(true);      // Needed to support local storage for current code.
        // the following make the pages fit the screen no matter what size it is
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        m_webView.setWebViewClient(m_viewClient);
        m_webView.addJavascriptInterface(new JsHandler(), WEB_AUTHENTICATOR);
        // some initial dummy size in case the page doesn't call the resize function
        DisplayMetrics metrics = ContentApplication.appCtx().getResources().getDisplayMetrics();
        // Start at the full display size so the page has room to render before it calls resize.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels);
        m_webView.setLayoutParams(params);
    }

    /**
     * Convert the String to long.
     * If there is error, return the default value 2147483647.
     * The parsed value is truncated to the int range; a negative value
     * could be returned, which is not treated as an error here.
     * @param expiredvalue to be converted
     * @return
     *          1) On failure, Integer.MAX_VALUE, 2147483647 is returned when the string does not contain a number.
     *          2) Otherwise, return the corresponding value
     */
    public static long parserExpiredValue(String expiredvalue){
        long ret_expired = Integer.MAX_VALUE;
        try {
            // The double is narrowed to long, then to int. "3600.9" gives 3600, and "3000000000"
            // wraps to -1294967296. Null or non-numeric input throws, and the default is kept.
            ret_expired = (int) Double.valueOf(expiredvalue).longValue();
            Log.e(LOGGING_TAG, "Parsed expired value:" + ret_expired);
        } catch (Exception e) {
            Log.e(LOGGING_TAG, "Failed to parse expired value:" + expiredvalue);
        }
        return ret_expired;
    }

    /**
     * Returns true when both URLs have the same scheme, host and port.
     */
    private static boolean isSameOrigin(String firstUrl, String secondUrl)
    {
        if (firstUrl == null || secondUrl == null)
        {
            return false;
        }
        Uri first = Uri.parse(firstUrl);
        Uri second = Uri.parse(secondUrl);
        return first.getScheme() != null && first.getScheme().equalsIgnoreCase(second.getScheme())
                && first.getHost() != null && first.getHost().equalsIgnoreCase(second.getHost())
                && first.getPort() == second.getPort();
    }

    /**
     * Loads the token request page of the given server; the result is reported to the listener.
     */
    public void getAuthenticationToken(String serverUrl, WebAuthenticatorListener listener)
    {
        // Both checks run before any state changes, so a rejected call leaves the previous request
        // untouched. The calling thread needs a Looper, since new Handler() binds to it.
        if (serverUrl == null || serverUrl.length() == 0)
        {
            throw new IllegalArgumentException("Server URL may not be empty string");
        }
        if (listener == null)
        {
            throw new IllegalArgumentException("Listener must be provided");
        }

        // Held weakly, so the caller must keep its own reference to the listener. Otherwise
        // Notifier.run drops results without notice.
        m_callback = new WeakReference<WebAuthenticatorListener>(listener);

        /**
         * Create handler - results are posted back to the thread
         * that made this call.
         */
        m_handler = new Handler();
        m_requestUrl = serverUrl + URL_TEMPLATE + DOCS;
        // Cleared so that a page URL left from an earlier load cannot pass the origin check before
        // onPageStarted reports this load.
        m_currentPageUrl = null;
        m_tokenReceived = false;
        m_errorReported = false;
        m_webView.loadUrl(m_requestUrl);
    }

    private WebViewClient                       m_viewClient        = new WebViewClient()
                                                                {
                                                                    @Override
                                                                    public boolean shouldOverrideUrlLoading
                                                                            (WebView view, String url)
                                                                    {
                                                                        /**
                                                                         * Log the URL and let the WebView load it.
                                                                         */
                                                                        Log.i(LOGGING_TAG, "Loading url " + url);
                                                                        // Returning false lets the WebView follow links and
                                                                        // redirects itself, including to other hosts. Each
                                                                        // such load still passes through onPageStarted and
                                                                        // onPageFinished.
                                                                        return false;
                                                                    }

                                                                    @Override
                                                                    public void onPageStarted
                                                                        (WebView view, String url, Bitmap favicon)
                                                                    {
                                                                        Log.i(LOGGING_TAG, "Started loading page " + url);
                                                                        // Written on the UI thread and read by JsHandler on
                                                                        // the JavaScript bridge thread, hence the field is
                                                                        // volatile.
                                                                        m_currentPageUrl = url;
                                                                    }

                                                                    @Override
                                                                    public void onPageFinished(WebView view, String url)
                                                                    {
                                                                        /**
                                                                         * Report the event on the finished page. For the
                                                                         * initial URL, report an error unless either there
                                                                         * was an error reported or we have received the
                                                                         * token from the page. For non-original
                                                                         * page loads, report the page loading back.
                                                                         */
                                                                        Log.i(LOGGING_TAG, "Page " + url + " finished");

                                                                        // Only the exact request URL, ignoring case, counts
                                                                        // as the token page. If it finishes with neither a
                                                                        // setTokenData call nor an error, the login failed.
                                                                        // Any other URL, such as a redirect target, is
                                                                        // reported as a page load.
                                                                        if (m_requestUrl.equalsIgnoreCase(url))
                                                                        {
                                                                            if (!m_tokenReceived && !m_errorReported)
                                                                            {
                                                                                (new Notifier()).onError(LoginResult.FAILED);
                                                                            }
                                                                        }
                                                                        else
                                                                        {
                                                                            (new Notifier()).onPageLoaded();
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onReceivedError
                                                                            (WebView view,
                                                                             int errorCode,
                                                                             String description,
                                                                             String failingUrl)
                                                                    {
                                                                        /**
                                                                         * Map the WebView error code to a login result.
                                                                         */
                                                                        Log.e(LOGGING_TAG,
                                                                                "Error received for url " +
                                                                                failingUrl +
                                                                                "; error=" +
                                                                                errorCode);
                                                                        LoginResult            result;
                                                                        switch (errorCode)
                                                                        {
                                                                            case WebViewClient.ERROR_AUTHENTICATION:
                                                                            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                                                                                result = LoginResult.INVALID_CREDENTIALS;
                                                                                break;

                                                                            case WebViewClient.ERROR_BAD_URL:
                                                                            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                                                                            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                                                                                result = LoginResult.INVALID_SERVER_URL;
                                                                                break;

                                                                            case WebViewClient.ERROR_CONNECT:
                                                                            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                                                                            case WebViewClient.ERROR_HOST_LOOKUP:
                                                                            case WebViewClient.ERROR_TIMEOUT:
                                                                            case WebViewClient.ERROR_IO:
                                                                                result = LoginResult.OFFLINE;
                                                                                break;

                                                                            case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                                                                            case WebViewClient.ERROR_REDIRECT_LOOP:
                                                                                result = LoginResult.INVALID_SERVER;
                                                                                break;

                                                                            default:
                                                                                result = LoginResult.FAILED;
                                                                                break;
                                                                        }
                                                                        // Set before notifying so that the onPageFinished
                                                                        // that follows for the same URL does not add a
                                                                        // FAILED report.
                                                                        m_errorReported = true;
                                                                        (new Notifier()).onError(result);
                                                                    }
                                                                };

    /**
     * This makes all handling of listener information happen on the thread
     * that called getAuthenticationToken.
     */
    private class Notifier implements Runnable, WebAuthenticatorListener
    {
        /**
         * Each Notifier carries one event. The on* methods store the data and post this Runnable,
         * which reads the fields later on the handler thread. A new instance is therefore created
         * per event instead of reusing one.
         */
        private String m_accessToken;
        private String m_refreshToken = null;
        private String m_expired;
        private boolean m_shouldHaveRefreshToken;
        private String m_userId;
        private String m_userName;
        private LoginResult m_error;

        private int         m_whatToCall;
        private static final int        PAGE_LOADED_CALL = 0;
        private static final int        TOKEN_RECEIVED_CALL = 1;
        private static final int        ERROR_CALL = 2;

        @Override
        public void run()
        {
            WebAuthenticatorListener   listener;

            // The listener may have been garbage collected, since only a weak reference is kept.
            listener = m_callback.get();
            if (listener == null)
            {
                // If there is no one to call, fail silently
                return;
            }
            switch(m_whatToCall)
            {
                case PAGE_LOADED_CALL:
                    listener.onPageLoaded();
                    break;

                case TOKEN_RECEIVED_CALL:
                    listener.onTokenReceived(m_accessToken,m_expired, m_userId, m_userName, m_refreshToken, m_shouldHaveRefreshToken);
                    break;

                case ERROR_CALL:
                    listener.onError(m_error);
                    break;
            }
        }

        @Override
        public void onPageLoaded()
        {
            m_whatToCall = PAGE_LOADED_CALL;
            // m_handler is set by getAuthenticationToken, so events can only be delivered after
            // that call.
            m_handler.post(this);
        }

        @Override
        public void onTokenReceived(String         accessToken,
                                    String         expired,
                                    String         userId,
                                    String         userName,
                                    String         refreshToken,
                                    boolean        shouldHaveRefreshToken)
        {
            m_whatToCall = TOKEN_RECEIVED_CALL;
            m_accessToken = accessToken;
            m_refreshToken = refreshToken;
            m_shouldHaveRefreshToken = shouldHaveRefreshToken;
            m_expired = expired;
            m_userName = userName;
            m_userId = userId;
            m_handler.post(this);
        }

        @Override
        public void onError(LoginResult error)
        {
            m_whatToCall = ERROR_CALL;
            m_error = error;
            m_handler.post(this);
        }
    }

    private class JsHandler
    {
        /**
         * This function is called by javascript
         * This function is called for ECv1 (IC servers)
         * so the refresh token is set to null
         * so to ensure we don't have a refresh token set to something odd.
         */
        @JavascriptInterface
        public void setTokenData(String accessToken,
                                 String expired,
                                 String userId,
                                 String userName)
        {
            Log.i(LOGGING_TAG, "Called JsHandler for IC or ECv1 servers; expiration = " + expired);

            // false tells the listener that no refresh token is expected from this server.
            handleTokenObtained(accessToken, expired, userId, userName, null /* refreshToken */, false/* shouldHaveRefreshToken */);
        }

        /**
         * This function is called by javascript
         * This method will be called by Javascript on ECv2 (Athena Servers)
         */
        @JavascriptInterface
        public void setTokenData(String accessToken,
                                 String expired,
                                 String userId,
                                 String userName,
                                 String refreshToken)
        {
            Log.i(LOGGING_TAG, "Called JsHandler for ECv2 Servers; expiration = " + expired);

            // true even when the page passes a null or empty refresh token, so the listener can
            // tell that one was expected.
            handleTokenObtained(accessToken, expired, userId, userName, refreshToken, true /* shouldHaveRefreshToken */);
        }

        /**
         * Notifies the listener that an authentication token was obtained from the file server
         */

        private void handleTokenObtained(String accessToken,
                                 String expired,
                                 String userId,
                                 String userName,
                                 String refreshToken,
                                 boolean shouldHaveRefreshToken) {
            // Read the volatile field once so the check and the log use the same value.
            String pageUrl = m_currentPageUrl;
            // Token data is accepted only from a page with the request's scheme, host and port. A
            // call from any other page is dropped without notifying the listener, and
            // onPageFinished may then report FAILED.
            if (!isSameOrigin(pageUrl, m_requestUrl)) {
                Log.e(LOGGING_TAG, "Token data ignored from page " + pageUrl);
                return;
            }
            // Parsed only to validate; the listener receives the original string. A non-numeric
            // value parses to Integer.MAX_VALUE and is accepted, while a value that wraps negative
            // is rejected.
            long  ret_expired = OAuthLoginWebAuthenticator.parserExpiredValue(expired);
            if(ret_expired<0){
                Log.e(LOGGING_TAG, "Expired value is negative:" + ret_expired);
                (new Notifier()).onError(LoginResult.FAILED);
            }
            else {
                (new Notifier()).onTokenReceived(accessToken, expired, userId, userName, refreshToken, shouldHaveRefreshToken);
                // Set after posting the token so that the later onPageFinished for the request URL
                // does not report FAILED.
                m_tokenReceived = true;
            }
        }

        @JavascriptInterface
        public void resize(final float height)
        {
            Log.i(LOGGING_TAG, "Called JsHandle.resize");
            // JavaScript interface methods are called off the UI thread, so the layout change is
            // posted to it.
            m_activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    DisplayMetrics metrics = ContentApplication.appCtx().getResources().getDisplayMetrics();
                    // height is scaled by screen density: 500 on a 2.0 density screen gives 1000
                    // pixels. The width stays the full display width.
                    int pixelHeight = (int)(height * metrics.density);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(metrics.widthPixels, pixelHeight);
                    m_webView.setLayoutParams(params);
                    // Requesting layout applies the new size without loading the page again.
                    m_webView.requestLayout();
                }
            });
        }
    }
}
