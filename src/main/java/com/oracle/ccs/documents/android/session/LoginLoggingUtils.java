/*
 * Sends login and logout diagnostics to a java.util.logging Logger for the OSN log category,
 * prefixing every message with "[login]". log writes at info level only when verbose login is
 * enabled. logException splits a throwable into several warning lines, adding server details when
 * it is a SyncException.
 */
package com.oracle.ccs.documents.android.session;

import com.oracle.ccs.documents.android.session.oauth2.OAuthDevConfig;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.logging.Logger;

import oracle.webcenter.sync.data.ServerInfo;
import oracle.webcenter.sync.exception.SyncException;

/**
 * General Login/Logout logging helpers to log messages to a centralized location.
 */
public abstract class LoginLoggingUtils {



    public static final String TAG = "[login]";

    public static final ApplicationPreferencesCache s_applicationPreferencesCache = ApplicationPreferencesCache.instanceOf();

    public static final String LOGGING_CATEGORY = LogCategory.OSN.getCategory();

    public static final Logger s_logger = Logger.getLogger(LOGGING_CATEGORY);

    /**
     * Private and set only here, so verbose login logging stays on whatever OAuthDevConfig
     * reports.
     */
    private static boolean LOGIN_OVERRIDE = true;

    public static boolean isVerboseLoginEnabled() {
        return LOGIN_OVERRIDE || OAuthDevConfig.isLoggingEnabled();
    }

    public static void log(String msg) {
        if (isVerboseLoginEnabled()) {
            logInfo(msg);
        }
    }

    // Generic login logging helpers

    public static void logWarning(final String msg) {
        s_logger.warning(TAG + msg);
    }

    public static void logInfo(final String msg) {
        s_logger.info(TAG + msg);
    }

    /**
     * The throwable must not be null: a null one passes the instanceof check and then fails at
     * t.getMessage().
     */
    public static void logException(final String errorMessage, final Throwable t) {

        logWarning(errorMessage);

        if (t instanceof SyncException) {

            SyncException e = (SyncException)t;

            logWarning("syncException=" + e);

            ServerInfo serverInfo = e.getServerInfo();
            // Server info may be absent, so it is checked before reading the client URL.
            if (null == serverInfo) {
                logWarning("serverInfo is null");
            } else {
                logWarning("serverInfo osn url=" + serverInfo.getOSNClientURL());
            }

        } else {
            logWarning("general exception=" + t);
        }

        logWarning("message=" + t.getMessage());
        // The cause line is written only when a cause exists.
        if (null != t.getCause()) {
            logWarning("cause=" + t.getCause());
        }

    }


}
