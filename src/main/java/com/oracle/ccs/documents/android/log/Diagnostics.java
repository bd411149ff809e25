package com.oracle.ccs.documents.android.log;

import android.app.Application;
import android.webkit.WebView;

import java.util.logging.Logger;

import okhttp3.OkHttpClient;

import oracle.webcenter.sync.client.SyncClientConfig;

/**
 * This class consists of the type-methods that can be used for Release-level diagnostics, such as logging problems.
 * Most of these methods are no-ops.
 */
public final class Diagnostics {

    private static boolean crashReportingEnabled;

    /**
     * Initialize the diagnostics capabilities of the library. Should be called early on application start.
     *
     * @param application {@link Application} with desired configuration settings.
     * @return whether crash reporting is enabled
     */
    public static boolean initDiagnostics(Application application) {
        // Broad-cast all uncaught exceptions to the logger.
        Thread.setDefaultUncaughtExceptionHandler(UncaughtExceptionLogger.instanceOf());

        // Disable WebView debugging.
        try {
            // Any exception here is swallowed so that startup continues.
            WebView.setWebContentsDebuggingEnabled(false);
        } catch (Exception ignored) {
            // Failure to disable debugging is ignored.
        }

        // This is only the value last passed to setCrashReportingEnabled, false by default. Set it
        // before this call.
        return crashReportingEnabled;
    }

    public static void onConfigureOkHttpClient(OkHttpClient client) {
        //noop
    }

    /**
     * Reports an issue. Currently a no-op.
     */
    public static void reportAnIssue() {
        //noop
    }

    /**
     * Add context data for detailed crash reporting.
     *
     * @param key   the key for the data to be added
     * @param value the value for the data to be added
     */
    public static void putCustomData(String key, String value) {
        //NOOP
    }

    /**
     * Removes a context data for detailed crash reporting.
     *
     * @param key the key for the data to be removed
     */
    public static void removeCustomData(String key) {
        //NOOP
    }

    public static void onConfigureSyncClient(SyncClientConfig config) {
        //noop
    }

    public static void setCrashReportingEnabled(boolean crashReportingEnabled) {
        // Only the flag is stored. Nothing is started or stopped here.
        Diagnostics.crashReportingEnabled = crashReportingEnabled;
    }

    public static boolean isCrashReportingEnabled() {
        return crashReportingEnabled;
    }

    static void setLogFile(String logFile) {
        //noop
    }

    static void initLogHandler(Logger logger) {
        //noop
    }
}
