package com.oracle.ccs.documents.android.session.oauth2.service.util;

/**
 *  Wrapper around the current wall-clock time.
 */
public class SystemClock {

    /**
     * This is the single shared instance; the private constructor prevents creating others.
     */
    public static final SystemClock INSTANCE = new SystemClock();

    private SystemClock() {
    }

    /**
     * Returns the current time in milliseconds since the epoch.
     *
     * @return current time in milliseconds.
     */
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

}
