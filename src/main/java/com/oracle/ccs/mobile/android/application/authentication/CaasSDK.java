/*
 * Builds the content-management SDK client for a connection profile, with verbose logging and
 * error-message helpers around it. createManagementClient first installs a process-wide RxJava
 * error handler. It then picks basic or OAuth authentication from the profile and sets the user
 * agent. When the verbose preference is set, it turns on HTTP-level SDK logging. Finally it
 * creates the client against the profile's documents URI. The verbose preference gates both the
 * log helper and the SDK logging.
 */
package com.oracle.ccs.mobile.android.application.authentication;

import com.oracle.ccs.documents.android.util.AuthorizationUtils;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.build.Version;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.log.LogCategory;

import io.reactivex.rxjava3.exceptions.UndeliverableException;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.io.IOException;
import java.net.SocketException;
import java.util.Map;
import java.util.logging.Logger;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.auth.AuthenticationBasicAuth;
import oracle.cloud.mobile.cec.sdk.management.auth.AuthenticationManagementPolicy;
import oracle.cloud.mobile.cec.sdk.management.auth.AuthenticationOAuth;
import oracle.cloud.mobile.oce.sdk.ContentException;
import oracle.cloud.mobile.oce.sdk.ContentLogging;
import oracle.cloud.mobile.oce.sdk.ContentSDK;
import oracle.cloud.mobile.oce.sdk.ContentSettings;

public final class CaasSDK {
    public static final String TAG = "[caas]";

    private static final Logger s_logger = Logger.getLogger(LogCategory.CAAS_SDK.getCategory());
    static final ApplicationPreferencesCache s_applicationPreferencesCache = ApplicationPreferencesCache.instanceOf();

    /**
     * Read from the preferences cache on every call, so changing the preference affects later log
     * calls.
     */
    public static boolean isVerboseLoginEnabled() {
        return s_applicationPreferencesCache.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_CAAS);
    }

    /**
     * Messages are prefixed with the tag and written at info level only when verbose logging is
     * enabled; otherwise they are dropped.
     */
    public static void log(final String msg) {
        if (isVerboseLoginEnabled()) {
            s_logger.info(TAG + msg);
        }
    }

    static void setGlobalRxJavaErrorHandler() {
        // Replacing RxJava's global handler keeps undeliverable errors from reaching the default
        // handling, which would pass them to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(e -> {
            // Undeliverable errors are unwrapped to their cause and logged as severe; every branch
            // below only returns, so no error is rethrown.
            if (e instanceof UndeliverableException) {
                e = e.getCause();
                s_logger.severe(TAG + "Undeliverable exception received in RxJava code:" + e);
            }
            // All other errors are swallowed
            if ((e instanceof IOException) || (e instanceof SocketException)) {
                return;
            }
            if (e instanceof InterruptedException) {
                return;
            }
            if ((e instanceof NullPointerException) || (e instanceof IllegalArgumentException)) {
                return;
            }
            if (e instanceof IllegalStateException) {
                return;
            }
        });
    }


    static ContentManagementClient createManagementClient(ConnectionProfile connectionProfile) {
        String userName = connectionProfile.getUsername();
        AuthenticationManagementPolicy authenticationPolicy;

        // Installed on each client creation; setting it again simply replaces the previous
        // handler.
        setGlobalRxJavaErrorHandler();

        if (connectionProfile.isBasic()) {
            log("create SDK for basic auth");
            String password;
            try {
                // A decryption failure is logged only in verbose mode and yields null, so callers
                // must handle a null client.
                password = Encryption.decrypt(connectionProfile.getEncryptedPassword());
            } catch (Exception ex) {
                log("Creating basic auth policy failed:" + ex);
                return null;
            }


            authenticationPolicy = new AuthenticationBasicAuth(userName, password);
        } else { //OAuth
            log("create SDK for OAuth");
            // For OAuth the still-encrypted stored token is passed to the SDK together with the
            // authorization and cookie headers for the documents token type.
            final Map<String, String> tokenPairs = AuthorizationUtils.getAuthorizationAndCookieHeaders(
                    AuthorizationUtils.TokenType.DOCS,
                    null);
            String encryptedTokenString = connectionProfile.getEncryptedPassword();
            authenticationPolicy =
                    new AuthenticationOAuth(userName, encryptedTokenString, tokenPairs);
        }

        ContentSettings settings = new ContentSettings();


        settings.setUserAgentHeader(Version.getUserAgent(Version.UserAgent.CAAS));
        if (GlobalContext.getContext() != null) {
            GlobalContext.getContext().getCacheDir();
        }
        if (isVerboseLoginEnabled()) {
            // HTTP-level SDK logs are forwarded to this class's logger, with the tag prepended to
            // each message.
            ContentSDK.setLoggingPolicy(new ContentLogging(ContentLogging.LogLevel.HTTP,
                    (level, tag, message) -> s_logger.log(level, tag + message)));

            log("SDK Logging ON...");
        }
        final ContentManagementClient contentClient = ContentManagementClient.createManagementClient(
                connectionProfile.getDOCSConnectionUri(),
                authenticationPolicy,
                settings
        );

        return contentClient;
    }

    public static String getUserErrorForCaasException(ContentException ex) {

        // The verbose message is logged only in verbose mode; the returned text is the detail when
        // a content error is attached, else the exception message.
        log(ex.getVerboseErrorMessage());
        if (ex.getContentError() != null) {
            return ex.getDetail();
        } else {
            return ex.getMessage();
        }
    }
}
