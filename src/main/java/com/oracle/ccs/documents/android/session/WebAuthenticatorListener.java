package com.oracle.ccs.documents.android.session;

/**
 * A Callback interface for web based authentication
 *
 */
public interface WebAuthenticatorListener {

    /**
     * Should be called on UI thread for UI updates
     *
     */
    void onTokenReceived(String domain, String serverUrl, String accessToken, String deviceToken, String refreshToken,
        boolean isOAuthToken);

    /**
     * Should be called on UI thread for UI updates
     *
     */
    void onError(LoginTask.LoginResult result);

    /**
     * Called when a login page has finished loading
     *
     */
    void onPageLoaded();
}
