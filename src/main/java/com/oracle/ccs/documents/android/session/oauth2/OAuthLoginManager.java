package com.oracle.ccs.documents.android.session.oauth2;

import android.app.Activity;

import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the most recently started OAuthLogin so that activity results can be routed to it through
 * getActiveLogin.
 */
public class OAuthLoginManager {

    private static OAuthLoginManager INSTANCE;

    /**
     * The instance is created on the first call.
     */
    public static OAuthLoginManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new OAuthLoginManager();
        }
        return INSTANCE;
    }

    private final AtomicReference<OAuthLogin> mCurrentLogin = new AtomicReference<>();

    private OAuthLoginManager() {
    }

    /**
     * gets the login object that was last set as a result of a start oauth login
     * or
     * start oauth refresh call
     *
     * @return the OAuthLogin
     * @throws OAuth2Exception if there is no current active OAuthLogin
     */
    public OAuthLogin getActiveLogin() throws OAuth2Exception {
        if (mCurrentLogin.get() == null) {
            OAuthLogger.log("OAuthLoginManager.getCurrent() called with no active login!");
            throw new OAuth2Exception("There is no current active OAuthLogin");
        }
        return mCurrentLogin.get();
    }

    /**
     * The reference is replaced only after startLogin returns. If startLogin throws, the previous
     * login stays active.
     */
    public void startOAuthLogin(ConnectionProfile connectionProfile, Activity activity) throws OAuth2Exception {
        mCurrentLogin.set(OAuthLogin.startLogin(connectionProfile, activity));
    }

    /**
     * Same rule as startOAuthLogin: a failing refresh leaves the previous login in place.
     */
    public void startOAuthRefreshToken(ConnectionProfile connectionProfile, Activity activity) throws OAuth2Exception {
        mCurrentLogin.set(OAuthLogin.refreshToken(connectionProfile, activity));
    }
}
