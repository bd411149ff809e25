package com.oracle.ccs.mobile.android.ui.image;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.logging.Logger;

/**
 * FileDownloaderUtility extends this class to use the timeouts, TAG and logger unqualified.
 */
public class LibraryConstants
{
    /** Tag for logger. */
    public static final String TAG = "RemoteImageGetter";

    /** Logger instance. */
    protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /** Connect timeout in milliseconds. */
    protected static final int CONNECTION_TIMEOUT = 5000;

    /** Read timeout in milliseconds. */
    protected static final int READ_TIMEOUT = 5000;
}
