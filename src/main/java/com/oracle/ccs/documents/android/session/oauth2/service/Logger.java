/*
 * Thin static wrappers that send OAuth log messages to the java.util.logging logger of the login
 * category, mapping debug to FINE, warn to WARNING and error to SEVERE with the throwable
 * attached.
 */
package com.oracle.ccs.documents.android.session.oauth2.service;

import com.oracle.ccs.documents.android.session.LoginLoggingUtils;

import java.util.logging.Level;

/**
 * Logging of the OAuth classes, under the login log category.
 */
public final class Logger {

    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger(LoginLoggingUtils.LOGGING_CATEGORY);

    private Logger() {
    }

    public static void debug(String message) {
        LOG.log(Level.FINE, message);
    }

    public static void warn(String message) {
        LOG.log(Level.WARNING, message);
    }

    public static void error(String message, Throwable error) {
        LOG.log(Level.SEVERE, message, error);
    }
}
