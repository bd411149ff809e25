package com.oracle.ccs.documents.android.log;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.logging.Logger;

/**
 * Console logger. Messages logged through {@link #log(String)} are written as warnings with the prefix
 * {@link #TAG}.
 */
public abstract class ConsoleCrashLog {

    public static final String TAG = "[console]";

    public static final String LOGGING_CATEGORY = LogCategory.OSN.getCategory();

    public static final Logger s_logger = Logger.getLogger(LOGGING_CATEGORY);

    /**
     * Logs {@code logMessage} with the prefix {@link #TAG}.
     *
     * @param logMessage message to be logged.
     */
    public static void log(String logMessage) {
        // No separator is added, so "abc" is logged as "[console]abc".
        s_logger.warning(TAG + logMessage);
    }
}
