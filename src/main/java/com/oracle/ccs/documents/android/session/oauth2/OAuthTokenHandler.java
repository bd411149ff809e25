/*
 * Completes an OAuth login once tokens arrive. It checks the returned user against the profile or
 * the live server session, and picks the server type from the refresh-token flag or the token's
 * scope. It then writes the token, expiry, email and user id onto the shared profile and saves
 * existing accounts. It posts one LoginEvent on the event bus for each call. isBrowserOAuth is
 * fixed at construction and decides whether the user check runs and which logger is used.
 */
package com.oracle.ccs.documents.android.session.oauth2;

import android.app.Activity;
import android.os.RemoteException;

import com.oracle.ccs.documents.android.api.OauthAuthenticationHandler;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.session.LoginEvent;
import com.oracle.ccs.documents.android.session.LoginTask;
import com.oracle.ccs.documents.android.session.LoginTask.LoginResult;
import com.oracle.ccs.documents.android.session.OAuthTokenUtils;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.exception.ServerNotInitializedException;

public class OAuthTokenHandler {
    private final ConnectionProfile mProfile;
    /**
     * Read once from the profile in the constructor, so later changes to the profile's
     * browser-auth setting do not affect this handler.
     */
    private final boolean isBrowserOAuth;

    public OAuthTokenHandler(ConnectionProfile profileData) {
        mProfile = profileData;
        isBrowserOAuth = profileData.isBrowserAuth();
    }

    /*
     * Token handler gets an access token and potentially a refresh token
     * and returns the profile updated with the token (stored as the legacy
     * password), or null when there is no profile.
     */
    public ConnectionProfile onTokenReceived(final Activity host,
                                         final String accessToken,
                                         final Long expirationDate,
                                         final String userId,
                                         final String email,
                                         final String refreshToken,
                                         boolean shouldHaveRefreshToken) {

        if (mProfile != null) {
            log("onTokenReceived - ACCESS TOKEN obtained from server on initial login, oauthType:" + mProfile.getOAuthAuthenticationType().name());
        } else
            log("onTokenReceived - mProfile is null - will fail");

        // Only OAUTH_SUCCEEDED lets the profile be changed; INVALID_USER goes straight to the
        // event at the end with the profile untouched.
        LoginResult result = verifyUser(userId);
        boolean success = (result.equals(LoginResult.OAUTH_SUCCEEDED));
        // The token is tested for the external-user marker before anything is written, so a
        // blocked token never reaches the profile, though the event still carries it.
        if (success && accessToken.contains("csCloudServiceInsufficientPrivilegesExternalUser")) {
            // filtering out access token for external users.
            log("Access token for external user blocked");
            result = LoginResult.EXTERNAL_USER_BLOCKED;
        } else if (success) {

            OAuthLogger.logTokenInfo("onTokenReceived | AccessToken = ", accessToken);
            OAuthLogger.logTokenInfo(" + shouldHaveRefreshToken= " + shouldHaveRefreshToken + " | RefreshToken = ", refreshToken);
            if (mProfile == null) {
                OAuthLogger.logError("onTokenReceived: failed because mProfile is null", null);
                result = LoginResult.FAILED;
                // The event is posted here because the early return skips the common post at the
                // end.
                BusProvider.eventBus().post(new LoginEvent(new LoginTask(mProfile), result));
                return null;
            }
            // When the flag is set, the type is forced to external without parsing the token;
            // otherwise the refresh token argument is not stored at all.
            if (shouldHaveRefreshToken) {     // external compute with refresh token
                // a login that comes with a refresh token is treated as external compute
                mProfile.setServerType(ConnectionProfile.ServerType.EXTERNAL_COMPUTE);
                mProfile.setAccessTokenRefreshId(refreshToken);
            } else {
                try {
                    // access token parse to see if this is external compute
                    boolean externalToken = OAuthTokenUtils.isCECScope(accessToken.toCharArray());
                    // if that's true, then server type is compute external otherwise internal
                    mProfile.setServerType(externalToken ?
                            ConnectionProfile.ServerType.EXTERNAL_COMPUTE : ConnectionProfile.ServerType.INTERNAL_COMPUTE);
                } catch (Exception ex) {
                    // Any parse failure falls back to internal compute rather than failing the
                    // login.
                    OAuthLogger.logTokenInfo("OAuthLoginDialogFragment.onTokenReceived | Exception parsing the token!  Assuming internal compute.  Token =", accessToken);
                    mProfile.setServerType(ConnectionProfile.ServerType.INTERNAL_COMPUTE);
                }
            }
            mProfile.setPassword(accessToken);
            mProfile.setOAuthAccessTokenExpirationDate(expirationDate);
            mProfile.setUsername(email);
            mProfile.setUserId(userId);
            // New accounts are not written here; only existing ones are updated through
            // AccountProvider, and a RemoteException is printed while the login is still reported
            // with the success result.
            if (!mProfile.isNewAccount()) {
                try {
                    AccountProvider.INSTANCE.insertOrUpdate(host.getContentResolver(), mProfile);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        BusProvider.eventBus().post(new LoginEvent(new LoginTask(mProfile), result));
        return mProfile;
    }

    /**
     * Starts from success; a ServerNotInitializedException from the user lookup leaves it as
     * success instead of rejecting the login.
     */
    private LoginResult verifyUser(final String userId) {
        LoginResult result = LoginResult.OAUTH_SUCCEEDED;
        try {
            if (!isBrowserOAuth && isInvalidUser(userId)) {
                result = LoginResult.INVALID_USER;
            }
        } catch (ServerNotInitializedException e) {
            log("verifyUser: exception=" + e);
            // fall through as if succeeded
        }
        return result;
    }

    private boolean isInvalidUser(final String userId) {
        boolean invalid = false;
        // During auth migration the returned id must match the server's current user, and a
        // missing SyncClient accepts anyone. Otherwise it is compared to the stored profile id,
        // and a profile with no id accepts any user; stored "u1" with received "u2" is invalid.
        if (mProfile.isAuthMigration()) {
            final SyncClient syncClient = SyncClientManager.getClient();
            if (syncClient != null) {
                final String currentUserId = syncClient.getServerInfo().getCurrentUser().getId();
                invalid = !userId.equals(currentUserId);
            }
        } else {
            final String profileUserId = mProfile.getUserId();
            if (profileUserId != null) {
                invalid = !profileUserId.equals(userId);
            }
        }
        return invalid;
    }

    /**
     * Browser logins log through OAuthLogger, all others through OauthAuthenticationHandler.
     */
    void log(final String msg) {
        if (isBrowserOAuth)
            OAuthLogger.log(msg);
        else
            OauthAuthenticationHandler.log(msg);
    }
}
