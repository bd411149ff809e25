/*
 * Logs each uncaught exception at SEVERE through the shared mobile logger, then hands it to the
 * default handler that was in place when this class was initialized, so the platform's normal
 * crash handling still runs. The single instance is built when the class loads.
 */
package com.oracle.ccs.documents.android.log;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs uncaught exceptions.
 */
public final class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {

    private static final String MESSAGE_TEMPLATE =
            "An uncaught exception from thread ''{0}'' has caused this application to Force Close";

    private static final Logger LOG = LogUtil.getLogger(UncaughtExceptionLogger.class);

    private static final UncaughtExceptionLogger instance = new UncaughtExceptionLogger();

    /**
     * The original handler the logger replaced (The Android platform's handler)
     */
    private final Thread.UncaughtExceptionHandler originalHandler;

    private UncaughtExceptionLogger() {
        originalHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static UncaughtExceptionLogger instanceOf() {
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable thrown) {
        // The doubled quotes in the template print as single quotes around the thread's toString()
        // text.
        String message = MessageFormat.format(MESSAGE_TEMPLATE, thread);
        LOG.log(Level.SEVERE, message, thrown);

        //call the platform's handler
        originalHandler.uncaughtException(thread, thrown);
    }
}
