/*
 * Sends OAuth login messages to one of two places: the category logger when the OAuth logging
 * preference is on, or LoginLoggingUtils when it is off. Tokens are masked unless SHOW_TOKENS is
 * set. Debug alerts also show a toast when alerts are enabled, and stack traces are turned into
 * text here.
 */
package com.oracle.ccs.documents.android.session.oauth2;

import android.app.Activity;
import android.widget.Toast;

import com.oracle.ccs.documents.android.session.LoginLoggingUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.logging.Logger;

public class OAuthLogger {
    public static final Logger s_logger = Logger.getLogger(LoginLoggingUtils.LOGGING_CATEGORY);
    public static boolean SHOW_TOKENS = false;
    private static final String TAG = "[oauth2]";




    public static void logTokenInfo(String msg, String tok) {
        log(msg + " [token]=" + (!SHOW_TOKENS ? "****" : tok));
    }

    /**
     * LOGGING_VERBOSE is false as set, so LoginLoggingUtils alone decides.
     */
    static boolean isVerboseLogging() {
        return OAuthDevConfig.LOGGING_VERBOSE || LoginLoggingUtils.isVerboseLoginEnabled();
    }


    public static void logWithStack(String msg, Throwable ex) {
        log(msg + getStackTraceString(ex));
    }


    public static void debugAlert(Activity activity, String msg) {
        if (OAuthDevConfig.isAlertsEnabled() && activity != null) {
            // Toasts must be shown on the UI thread, so the call is posted there. The message is
            // logged whether or not the toast appears.
            activity.runOnUiThread(() -> Toast.makeText(activity, msg, Toast.LENGTH_LONG).show());
        }
        log(msg);
    }

    public static void logError(String msg, Exception e) {
        s_logger.warning(TAG + msg + e);
    }

    public static void log(String text) {
        if (OAuthDevConfig.isLoggingEnabled()) {
            s_logger.info(TAG + text);
        } else {
            LoginLoggingUtils.log(TAG + text);
        }
    }

    // Generate a stack trace stream for input Exception
    public static String getStackTraceString(Throwable ex) {

        if (ex == null) {
            return "";
        }

        // Returns "" if any exception in the cause chain is an UnknownHostException, which keeps
        // offline failures to one short line.
        for (Throwable e = ex; e != null; e = e.getCause()) {
            if (e instanceof UnknownHostException) {
                return "";
            } // no stack trace for unknown host errors
        }

        StringWriter errorStackTrace = new StringWriter();
        PrintWriter printWriter = new PrintWriter(errorStackTrace);
        ex.printStackTrace(printWriter);
        printWriter.flush();

        return errorStackTrace.toString();
    }
}
