/*
 * Drives an OAuth2 authorization-code login with PKCE, plus refresh-token renewal, for one
 * connection profile, using a Custom Tabs browser. initAuth builds the endpoints and the AuthState
 * that every later step reads and updates. startLogin may first launch an end-session intent.
 * doAuthRequest then builds the Custom Tabs intent on a background thread and blocks on a latch
 * until it is ready before starting the authorization activity. Activity results passed to
 * handleActivityResult either start authorization after sign-out or exchange the returned code.
 * All token responses, whether from code exchange or refresh, arrive in onTokenRequestCompleted,
 * which saves the tokens to the profile through OAuthTokenHandler.
 */
package com.oracle.ccs.documents.android.session.oauth2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;

import com.oracle.ccs.documents.android.session.oauth2.service.AuthRequest;
import com.oracle.ccs.documents.android.session.oauth2.service.AuthResponse;
import com.oracle.ccs.documents.android.session.oauth2.service.AuthService;
import com.oracle.ccs.documents.android.session.oauth2.service.AuthServiceConfiguration;
import com.oracle.ccs.documents.android.session.oauth2.service.AuthState;
import com.oracle.ccs.documents.android.session.oauth2.service.AuthorizationException;
import com.oracle.ccs.documents.android.session.oauth2.service.ClientAuthentication;
import com.oracle.ccs.documents.android.session.oauth2.service.EndSessionRequest;
import com.oracle.ccs.documents.android.session.oauth2.service.HttpConnection;
import com.oracle.ccs.documents.android.session.oauth2.service.HttpConnectionTest;
import com.oracle.ccs.documents.android.session.oauth2.service.TokenRequest;
import com.oracle.ccs.documents.android.session.oauth2.service.TokenResponse;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.OAuthTokenInfo;
import oracle.webcenter.sync.data.User;

import org.apache.commons.lang.StringUtils;

/**
 * Implementing the token callback lets both doTokenRefresh and exchangeCodeForToken pass this
 * instance, so every token result ends in onTokenRequestCompleted.
 */
public class OAuthLogin implements AuthService.TokenResponseCallback{

    private final AuthService mAuthService;

    /**
     * A reference to the auth state, used to generate the authorization request and maintain state
     * to be used with the token response after authorization has been complete.
     */
    private final AuthState mAuthState;

    private final HttpConnection mHttpConnection;

    private final ConnectionProfile mConnectionProfile;
    /**
     * Source of the client id, redirect URI, scope and PKCE verifier and challenge; built from the
     * app data resolved in initAuth.
     */
    private final OAuthUrlData mUrlData;
    private final Activity mActivity;

    /**
     * Request code for the authorization request.
     */
    public static final int RC_AUTH = 100;
    /**
     * Passed by startLogin to signOut; when handleActivityResult sees this code it starts the
     * authorization request, whatever the result code.
     */
    public static final int RC_SIGN_OUT_BEFORE_LOGIN = 200;
    public static final int RC_SIGN_OUT_AFTER_LOGIN = 201;
    public static final int RC_SIGN_OUT = 202;


    /**
     * Placeholder user name and id handed to onTokenReceived, because the token response carries
     * no user; getUnknownLoginInfo treats a username ending in UNKNOWN_LOGIN_NAME as still
     * unresolved.
     */
    public static final String UNKNOWN_LOGIN_NAME = "---";
    public static final String UNKNOWN_LOGIN_ID = "oauth2id";

    /**
     * Written by the warm-up thread and read by doAuth and logoutDocuments on the caller's thread,
     * so the reference must be visible across threads.
     */
    private final AtomicReference<CustomTabsIntent> mAuthIntent = new AtomicReference<>();
    private final ExecutorService mExecutor = newIdleTimeoutExecutor();

    /**
     * Single worker thread with an unbounded queue, so warm-ups run one at a time in order;
     * allowCoreThreadTimeOut lets that thread end after one idle second instead of living as long
     * as this object.
     */
    private static ExecutorService newIdleTimeoutExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
    /**
     * Replaced by each warm-up before its task is queued, so doAuth waits for the intent of the
     * current request rather than an earlier one.
     */
    private CountDownLatch mAuthIntentLatch = new CountDownLatch(1);


    private OAuthLogin(
            OAuthUrlData urlData,
            AuthService authService, AuthState authState,
            ConnectionProfile connectionProfile, Activity activity) {
        mUrlData = urlData;
        mAuthService = authService;
        mAuthState = authState;
        mConnectionProfile = connectionProfile;
        mHttpConnection = HttpConnectionTest.INSTANCE;
        mActivity = activity;
    }

    static void log(String msg) {
        OAuthLogger.log(msg);
    }

    /**
     * Fails fast if the profile holds no refresh token, then sends the refresh request; the call
     * returns before the token arrives, and the returned login is the instance whose callback will
     * receive it.
     */
    static OAuthLogin refreshToken(ConnectionProfile connectionProfile, Activity activity) throws OAuth2Exception {
        log("refreshToken<<");
        String refreshToken = connectionProfile.getAccessTokenRefreshId();
        if (StringUtils.isEmpty(refreshToken)) {
            throw new OAuth2Exception("refresh token is empty!");
        }
        OAuthLogin login = initAuth(connectionProfile, activity);
        login.doTokenRefresh(refreshToken);
        return login;
    }

    /**
     * Under the BeforeLogin sign-out setting, a successful signOut defers authorization until
     * handleActivityResult gets RC_SIGN_OUT_BEFORE_LOGIN. If signOut returns false, or another
     * setting is active, authorization starts at once. Any non-OAuth2Exception failure is logged
     * and wrapped in an OAuth2Exception.
     */
    static OAuthLogin startLogin(ConnectionProfile connectionProfile, Activity activity) throws OAuth2Exception {
        log("startOAuthLogin<<");
        try {
            OAuthLogin login = initAuth(connectionProfile, activity);
            // Trace: signOut returns true, so signOut here becomes false and doAuthRequest is
            // skipped; signOut returns false, so this stays true and authorization starts now.
            boolean signOut = true;
            if (OAuthDevConfig.SIGN_OUT_METHOD == OAuthDevConfig.SignOutMethod.BeforeLogin) {
                signOut = !login.signOut(activity, RC_SIGN_OUT_BEFORE_LOGIN);
            }
            if (signOut) {
                login.doAuthRequest();
            }
            return login;
        } catch (OAuth2Exception e) {
            throw e;
        } catch (Throwable e) {
            OAuthLogger.logWithStack("Throwable exception:", e);
            throw new OAuth2Exception("!EXCEPTION startOAuthLogin:", e);
        }
    }

    /**
     * Uses the profile's stored app data, or fetches it from the server when absent, and builds
     * the URL data, service, configuration and state for a new login.
     */
    static OAuthLogin initAuth(ConnectionProfile connectionProfile, Activity activity) throws OAuth2Exception {
        log("initLoginAuth...extract url data");
        OAuthAppData appData = connectionProfile.getOAuthAppData();
        if (appData == null) {
            appData = GetOAuthAppData.getOAuthAppData(connectionProfile);
        }
        OAuthUrlData urlData = OAuthUrlData.create(appData);

        log("...create authorization service");
        AuthService authService = new AuthService(activity, HttpConnectionTest.INSTANCE);

        log("...create authorization service config and auth state");
        // The endpoint from the URL data is the fallback. The profile's connection URI normally
        // replaces it, keeping its scheme and host and setting the path to /documents/logout. If
        // parsing throws, the fallback stays.
        Uri logoutUri = urlData.getLogoutEndpoint();
        try {
            logoutUri = Uri.parse(connectionProfile.getDOCSConnectionUri());
            logoutUri = logoutUri.buildUpon().path("/documents/logout").build();
            log("...logout url=" + logoutUri);
        }
        catch (Exception e) {
            log("...exception parsing logout url:" + e);
        }
            AuthServiceConfiguration serviceConfig =
                new AuthServiceConfiguration(
                    urlData.getAuthorizationEndpoint(),
                    urlData.getTokenEndpoint(),
                    null,
                    logoutUri
            );
        AuthState authState = new AuthState(serviceConfig);

        return new OAuthLogin(urlData, authService, authState, connectionProfile, activity);
    }

    /**
     * Opens the documents logout page in the Custom Tab built by the last warm-up. Without an
     * earlier doAuthRequest the reference is empty, and the resulting exception is rethrown as
     * OAuth2Exception.
     */
    public void logoutDocuments(LogoutCallback callback) throws OAuth2Exception {
        try {
            Uri uri = Uri.parse(mConnectionProfile.getDOCSConnectionUri());
            uri = uri.buildUpon().path("/documents/logout").build();
            log("...logout documents url=" + uri);

            mAuthIntent.get().launchUrl(mActivity, uri);

        } catch (Exception e) {
            throw new OAuth2Exception("exception documents logout", e);
        }
    }


    /**
     * Returns true only when an end-session activity was actually started, which requires a
     * configuration with an end-session endpoint. Any throwable is logged and yields false, so
     * startLogin falls back to authorizing immediately.
     */
    public boolean signOut(Activity activity, final int requestCode) {
        log("signOut!");
        boolean signedOut = false;
        try {
            AuthServiceConfiguration config = mAuthState.getAuthServiceConfiguration();
            if ((config != null) &&(config.endSessionEndpoint != null)) {
                log("signout using endpoint:" + config.endSessionEndpoint);
                log("idToken present=" + (mAuthState.getIdToken() != null));
                Intent endSessionIntent = mAuthService.getEndSessionRequestIntent(
                    new EndSessionRequest.Builder(config).build()
                );
                activity.startActivityForResult(endSessionIntent, requestCode);
                signedOut = true;
            }
        }
        catch (Throwable e) {
            log("Throwable exception signing out :" + e + e.getMessage());
        }
        return signedOut;
    }


    /**
     * The order matters: warmUpBrowser must reset the latch and queue the build before doAuth
     * waits on that latch. The calling thread blocks until the Custom Tabs intent exists.
     */
    public void doAuthRequest() throws OAuth2Exception {
        log("doAuthRequest");
        AuthRequest authRequest = createAuthRequest();
        warmUpBrowser(authRequest);
        doAuth(authRequest);
    }

    /**
     * Shows a non-cancelable dialog whose only button dismisses it, so the user must acknowledge
     * it.
     */
    void launchExternalBrowserWarning(Activity activity) {
        new AlertDialog.Builder(activity)
            .setTitle(R.string.login_ext_browser_warning_title)
            .setMessage(R.string.login_ext_browser_warning_message)
            .setCancelable(false)
            .setPositiveButton(R.string.button_ok, (dialog, which) ->
                dialog.dismiss())
            .show();
    }

    /**
     * A null refresh token or missing client id (IllegalStateException) and an unsupported client
     * authentication method are both turned into OAuth2Exception; a successful send reports back
     * through onTokenRequestCompleted.
     */
    public void doTokenRefresh(String refreshToken) throws OAuth2Exception {
        log("doTokenRefresh");
        TokenRequest request;
        try {
            request = createTokenRefreshRequest(refreshToken, null);
            log("--- do token refresh call ----");
            try {
                mAuthService.performTokenRequest(
                        request,
                        mAuthState.getClientAuthentication(),
                        this);
            } catch (ClientAuthentication.UnsupportedAuthenticationMethod e) {
                OAuthLogger.debugAlert(mActivity, "UnsupportedAuthMethod!" + e.getMessage());
                throw new OAuth2Exception("Error during token refresh:" + e.getMessage());
            }
        }  catch (IllegalStateException ex) {
            OAuthLogger.debugAlert(mActivity, ex.getMessage());
            throw new OAuth2Exception(ex.getMessage());
        }

    }

    /**
     * Request codes other than RC_SIGN_OUT_BEFORE_LOGIN and RC_AUTH are ignored. A failure to
     * start authorization after sign-out is only logged, not thrown.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) throws OAuth2Exception {
        if (requestCode == RC_SIGN_OUT_BEFORE_LOGIN) {
            try {
                doAuthRequest();
            } catch (OAuth2Exception e) {
                log("!!! exception signing out:" + e.getMessage());
            }
        }
        else if (requestCode == RC_AUTH) {
            if (resultCode == Activity.RESULT_CANCELED) {
                log("auth was cancelled");
            } else if (resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK carries the authorization response intent that
                // exchangeCodeForToken parses.
                this.exchangeCodeForToken(data);
            } else {
                log("unexpected result code:" + resultCode);
            }
        }
    }


    /**
     * Builds the Custom Tabs intent for the request's URI off the caller's thread, then publishes
     * it and releases the latch that doAuth waits on.
     */
    private void warmUpBrowser(AuthRequest authRequest) {
        mAuthIntentLatch = new CountDownLatch(1);
        mExecutor.execute(() -> {
            log("Warming up browser instance for auth request:" + authRequest.toString());
            CustomTabsIntent.Builder intentBuilder =
            mAuthService.createCustomTabsIntentBuilder(authRequest.toUri());
            intentBuilder.setToolbarColor(mActivity.getColor(R.color.oracle_plum_110));
            mAuthIntent.set(intentBuilder.build());
            mAuthIntentLatch.countDown();
            log("..browser ready");
        });
    }

    /**
     * Waits for the warm-up to finish so mAuthIntent holds this request's intent; an interrupt
     * becomes an OAuth2Exception and no activity is started.
     */
    private void doAuth(AuthRequest authRequest) throws OAuth2Exception {
        log("doAuth...waiting");
        try {
            mAuthIntentLatch.await();
        } catch (InterruptedException ie) {
            throw new OAuth2Exception("Interrupted while waiting for auth intent", ie);
        }
        log("authRequest:" + authRequest.toUri());
        Intent authIntent = mAuthService.getAuthorizationRequestIntent(authRequest, mAuthIntent.get());
        // The result comes back to the activity under RC_AUTH, which handleActivityResult routes
        // to the code exchange.
        mActivity.startActivityForResult(authIntent, RC_AUTH);
    }

    public ConnectionProfile getConnectionProfile() {
        return mConnectionProfile;
    }

    /**
     * Preconditions: the refresh token is non-null and the app data has a non-empty
     * client id. The client id is read from mUrlData, which holds the app data used by initAuth.
     */
    public TokenRequest createTokenRefreshRequest(
            String refreshToken,
            Map<String, String> additionalParameters) {
        log("createTokenRefreshRequest");
        if (refreshToken == null) {
            throw new IllegalStateException("No refresh token available for refresh request");
        }
        if (mAuthState == null) {
            throw new IllegalStateException("mAuthState is null!");
        }
        // The client id is checked here so that a missing id fails with a clear message before the
        // builder is used.
        if (StringUtils.isEmpty(mUrlData.appData.getClientID())) {
            throw new IllegalStateException("clientID is null!");
        }
        return new TokenRequest.Builder(
                mAuthState.getAuthServiceConfiguration(),
                mUrlData.appData.getClientID())
                .setGrantType("refresh_token")
                .setScope(null)
                .setRefreshToken(refreshToken)
                .setAdditionalParameters(additionalParameters)
                .build();
    }

    /**
     * Builds an authorization-code request (response type "code") with the app's client id,
     * redirect URI and scope. PKCE adds the verifier and challenge from the URL data with method
     * S256, under which the challenge is the base64url SHA-256 of the verifier.
     */
    private AuthRequest createAuthRequest() {
        OAuthAppData appData = mUrlData.appData;

        AuthRequest.Builder authRequestBuilder =
                new AuthRequest.Builder(
                    mAuthState.getAuthServiceConfiguration(),
                    appData.getClientID(),
                    "code",
                    appData.getRedirectUri()
                    )
                      .setScope(mUrlData.getScopeValue());

            // proof key for code exchange (PKCE)
            authRequestBuilder.setCodeVerifier(
                    mUrlData.codeVerifier,
                    mUrlData.challenge,
                    "S256");

        AuthRequest authRequest = authRequestBuilder.build();
        log("==== AuthReq=" + authRequest.toUri());

        return authRequest;
    }

    /**
     * Always returns null; the tokens arrive later in onTokenRequestCompleted. The state is
     * updated when the intent holds a response or an error. A response with a code triggers the
     * exchange request, an error throws OAuth2Exception, and an intent with neither is only
     * logged.
     */
    public OAuthTokenInfo exchangeCodeForToken(Intent intent) throws OAuth2Exception {
        log("-- exchangeCodeForToken --");
        AuthResponse response = AuthResponse.fromIntent(intent);
        AuthorizationException ex = AuthorizationException.fromIntent(intent);
        if ((response != null) || (ex != null)) {
            mAuthState.update(response, ex);
        }

        if (response != null && response.authorizationCode != null) {
            log("Exchanging for responseCode");
            log("id_token present=" + (response.idToken != null));
            log("additional params=" + response.additionalParameters.size());

            performTokenRequest(
                    response.createTokenExchangeRequest(),
                    this);
        } else if (ex != null) {
            OAuthLogger.logError("Authorization flow failed: ", ex);
            throw new OAuth2Exception("Authorization flow failed", ex);
        } else {
                log("No authorization state retained - reauthorization required");
        }
        return null;
    }

    /**
     * Client authentication is resolved from the shared state first; if its method is unsupported,
     * no request is sent and an OAuth2Exception is thrown.
     */
    private void performTokenRequest(
            TokenRequest request,
            AuthService.TokenResponseCallback callback) throws OAuth2Exception {
        ClientAuthentication clientAuthentication;
        try {
            clientAuthentication = mAuthState.getClientAuthentication();
        } catch (ClientAuthentication.UnsupportedAuthenticationMethod ex) {
            log("Token request cannot be made, client authentication for the token endpoint could not be constructed " + ex);
            OAuthLogger.logError("Client authentication method is unsupported", ex);
            throw new OAuth2Exception("Token request failed", ex);
        }
        mAuthService.performTokenRequest(
                request,
                clientAuthentication,
                callback);
    }


    /**
     * Updates the shared state before checking authorization, so a failed response still records
     * its error. Failure only logs; for example, error "invalid_grant" gives "Authorization Code
     * exchange failed" followed directly by "invalid_grant" with no separator. On success the
     * tokens and derived expiry go to OAuthTokenHandler with the placeholder id and name.
     */
    @Override
    public void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex) {
        log("onTokenRequestCompleted");
        if (response != null) {
            log("tokenId present=" + (response.idToken != null));
        }
        mAuthState.update(response, ex);

        if (!mAuthState.isAuthorized()) {
            final String message = "Authorization Code exchange failed"
                    + ((ex != null) ? ex.error : "");
            log("!" + message);
        } else {
            String accessToken = mAuthState.getAccessToken();
            String refreshToken = mAuthState.getRefreshToken();
            mAuthState.getAccessTokenExpirationTime();

            OAuthLogger.logTokenInfo("token exchange successful!!", accessToken);
            OAuthLogger.logTokenInfo("tokenId ", mAuthState.getIdToken());
            OAuthLogger.logTokenInfo("refresh token ", refreshToken);


            long expirationInSeconds = OAuthTokenExpirationUtil.getExpirationInSeconds(mAuthState);
            OAuthTokenHandler handler = new OAuthTokenHandler(mConnectionProfile);
            handler.onTokenReceived(
                    mActivity, accessToken,
                    expirationInSeconds,
                    UNKNOWN_LOGIN_ID,
                    UNKNOWN_LOGIN_NAME,
                    refreshToken,
                    true);
        }
    }

    /**
     * Acts only when the username is empty or ends with UNKNOWN_LOGIN_NAME. It asks the sync
     * server for the current user and writes that user's id and login name into the profile. It
     * returns true only after such an update; a null client, a null user or any throwable yields
     * false.
     */
    public static boolean getUnknownLoginInfo(SyncClient syncClient, ConnectionProfile connectionProfile) {
        String username = connectionProfile.getLoginUsername();
        if (StringUtils.isEmpty(username) || username.endsWith(UNKNOWN_LOGIN_NAME)) {
            try {
                if (syncClient != null) {
                    log("[sync-get-user]existing login username:" + connectionProfile.getLoginUsername());
                    User currentUser = syncClient.getUserService().getCurrentUser();
                    if (currentUser != null) {
                        connectionProfile.setUserId(currentUser.getId());
                        connectionProfile.setUsername(currentUser.getLoginName());
                        log("[sync-get-user]updated username:" + connectionProfile.getLoginUsername());
                        return true;
                    }
                    else {
                        log("[sync-get-user]getCurrentUser from syncClient returned null");
                    }
                }
                else {
                    log("[sync-get-user]syncClient is null so can't fill in username");
                }
            } catch (Throwable t) {
                log("[sync-get-user]trying to get user info from syncClient failed with throwable=" + t);
            }
        }
        return false;
    }

}
