/*
 * Derives the access token's expiry as a seconds value from AuthState, judges or describes such a
 * value for logging, and triggers a token refresh through OAuthLoginManager. refreshOAuth2Token
 * makes sure the profile has OAuth app data, storing fetched data on the profile, before it starts
 * the refresh.
 */
package com.oracle.ccs.documents.android.session.oauth2;

import android.app.Activity;

import com.oracle.ccs.documents.android.api.OauthAuthenticationHandler;
import com.oracle.ccs.documents.android.session.LoginLoggingUtils;
import com.oracle.ccs.documents.android.session.oauth2.service.AuthState;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class OAuthTokenExpirationUtil {

    /**
     * Sentinel for "no expiry known", distinct from 0, which expirationInfo reports as a token
     * that never expires.
     */
    static long NO_EXPIRE_VALUE = (long) Integer.MAX_VALUE;


    static void log(String s) {
        OAuthLogger.log("[expire]"+s);
    }


    /**
     * A positive expires_in leaves the result at NO_EXPIRE_VALUE. Only a missing or non-positive
     * expires_in uses expires_at. For example, a null expires_in with expires_at one hour ahead in
     * milliseconds gives 3600.
     */
    public static long getExpirationInSeconds(AuthState authState) {
        long expirationInSeconds = NO_EXPIRE_VALUE;
        Long expiresAt = authState.getAccessTokenExpirationTime();
        Long expiresIn = authState.getAccessTokenExpirationSeconds();
        log("expires_at="+expiresAt);
        log("expires_in="+expiresIn);
        if ((expiresIn == null) || ( expiresIn <= 0)) {
            expirationInSeconds = convertExpiryToSeconds(expiresAt);
        }
        log("expires value in seconds:" +expirationInSeconds);
        return expirationInSeconds;
    }

    /**
     * The argument is treated as epoch seconds, and a non-positive value gives false. Hours are
     * truncated, so 86399 seconds left gives 23 hours and true, while 86400 gives 24 and false.
     */
    public static boolean expiresInLessThan1Day(long expirationInSeconds) {
        boolean expiresInLessThan1Day = false;
        if (expirationInSeconds > 0) {
            expirationInSeconds = expirationInSeconds - currentDateInSeconds();
            long expirationInHours = expirationInSeconds / 60 / 60;
            log("expirationInSeconds=" + expirationInSeconds);
            log("expirationInHours=" + expirationInHours);
            if (expirationInHours < 24) {
                expiresInLessThan1Day = true;
            }
        }
        return expiresInLessThan1Day;
    }

    /**
     * Other values are treated as epoch seconds. For example, 90061 seconds remaining gives 1 day,
     * 1 hour, 1 minute and 1 second, since each unit subtracts the whole larger units.
     */
    public static String expirationInfo(long expirationInSeconds) {
        log("::expirationInfo : " + expirationInSeconds);
        String info = "";
        if (expirationInSeconds == 0) {
            info = "Token does not expire (0)";
        }
        else if (expirationInSeconds == NO_EXPIRE_VALUE) {
            info = "No expire value specified for token";
        }
        else {
            expirationInSeconds = expirationInSeconds - currentDateInSeconds();
            if (expirationInSeconds < 0) {
                info = "Token already expired - will need refresh";
            } else {
                long days = TimeUnit.SECONDS.toDays(expirationInSeconds);
                long hours = TimeUnit.SECONDS.toHours(expirationInSeconds) - (days * 24);
                long minutes = TimeUnit.SECONDS.toMinutes(expirationInSeconds) - (TimeUnit.SECONDS.toHours(expirationInSeconds) * 60);
                long seconds = TimeUnit.SECONDS.toSeconds(expirationInSeconds) - (TimeUnit.SECONDS.toMinutes(expirationInSeconds) * 60);
                info = "Token expires in : " + days + " days, " + hours + " hours, " + minutes + " minutes and " + seconds + " seconds";
            }
        }
        return info;
    }

    static long currentDateInSeconds() {
        return (new Date()).getTime() / 1000;
    }

    /**
     * Null gives NO_EXPIRE_VALUE and a non-positive value gives 0. Otherwise the result is the
     * milliseconds until expiry divided by 1000, which is negative if the time has passed.
     */
    static long convertExpiryToSeconds(Long expiryTime) {
        long expirationInSeconds = 0;
        if (expiryTime != null) {
            if (expiryTime > 0) {
                expirationInSeconds = ((expiryTime - new Date().getTime()) / 1000);
            }
        } else {
            expirationInSeconds = NO_EXPIRE_VALUE;
        }
        return expirationInSeconds;
    }

    /**
     * With forceRefresh false, a refresh always starts; with it true, a refresh starts only when
     * the handler reports one is needed. Missing app data is fetched and stored on the profile,
     * and a failed fetch throws before any refresh.
     */
    public static void refreshOAuth2Token(
        ConnectionProfile connectionProfile,
        Activity activity,
        boolean forceRefresh
    ) throws OAuth2Exception {
        LoginLoggingUtils.log("LoginTask.refreshOAuth2Token");

        boolean isRefreshNeeded = OauthAuthenticationHandler.isAccessTokenRefreshNeeded(connectionProfile);
        if (isRefreshNeeded) {
            OAuthLogger.debugAlert(activity, "Token expiring - need refresh!");
        }
        if (!forceRefresh || isRefreshNeeded) {
            LoginLoggingUtils.log("...attempting Oauth2 token refresh");
            if (connectionProfile.getOAuthAppData() == null) {
                LoginLoggingUtils.log("...obtain OAuthAppData from server");
                OAuthAppData appData = GetOAuthAppData.getOAuthAppData(connectionProfile);
                if (appData == null) {
                    LoginLoggingUtils.log("...failed to get oauth app data - will fail");
                    throw (new OAuth2Exception("call to get OAuthAppData failed"));
                }
                connectionProfile.setOAuthAppData(appData);
            }

            OAuthLoginManager.getInstance().startOAuthRefreshToken(connectionProfile, activity);

        }
    }
}
