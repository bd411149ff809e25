package com.oracle.ccs.documents.android.session.oauth2;

import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;

/**
 *
 * This class defines default development / debug settings for OAuth.
 * These are not currently exposed / configurable in the "Settings" view, but can be overridden at compile time,
 * or via advanced preferences.
 *
 * SignOutMethod defines what to do on sign out.   Can be one of
 *  - None (current setting) - only client side tokens are removed.
 *  - BeforeLogin
 *  - AfterLogin
 *  - DuringSignOut
 * <p>
 * LOGGING_VERBOSE enables additional logging / tracing.
 * DEBUG_ALERTS enables additional debugging alerts.
 * REFRESH_SHORT_TOKENS enables refresh_tokens for short expiry intervals.
 * ALLOW_CUSTOM_TAB allowed custom Tab IDP redirection
 */

public class OAuthDevConfig {
    /**
     * Read once when the class loads. The methods below query it on every call rather than caching
     * values.
     */
    static ApplicationPreferencesCache s_preferences = ApplicationPreferencesCache.instanceOf();

    public enum SignOutMethod {
        None,
        BeforeLogin,
        AfterLogin,
        DuringSignOut,
    }

    /**
     * LOGGING_VERBOSE, DEBUG_ALERTS and ALLOW_CUSTOM_TAB all follow this flag, so while it is
     * false all three are false. REFRESH_SHORT_TOKENS follows ENABLE_OAUTH2.
     */
    public static final Boolean MIGRATE_OAUTH_TO_BROWSER = false;

    public static final Boolean ENABLE_OAUTH2 =
            true;

    public static final Boolean REFRESH_SHORT_TOKENS = ENABLE_OAUTH2;

    public static final Boolean LOGGING_VERBOSE = MIGRATE_OAUTH_TO_BROWSER;
    public static final Boolean DEBUG_ALERTS = LOGGING_VERBOSE;
    public static final Boolean ALLOW_CUSTOM_TAB = DEBUG_ALERTS;
    public static final SignOutMethod SIGN_OUT_METHOD = SignOutMethod.None;


    public static boolean isBrowserLoginEnabled() {
        return s_preferences.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_OAUTH2_LOGIN);
    }
    public static boolean isBrowserLogoutEnabled() {
        return s_preferences.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_OAUTH2_LOGOUT);
    }
    public static boolean isLoggingEnabled() {
        return s_preferences.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_OAUTH2_LOGGING);
    }
    public static boolean isAlertsEnabled() {
        return s_preferences.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_OAUTH2_ALERTS);
    }
    public static boolean alwaysFailRefresh() {
        return s_preferences.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_OAUTH2_REFRESH_FAILS);
    }
    /**
     * Always true, regardless of REFRESH_SHORT_TOKENS or any preference.
     */
    public static boolean refreshShortTokens() {
        return true;
    }

}
