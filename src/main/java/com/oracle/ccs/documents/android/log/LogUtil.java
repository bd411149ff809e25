package com.oracle.ccs.documents.android.log;

import android.content.Context;
import android.util.Log;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.util.FileSystemUtil;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Utility class to initialize and run logging.
 */
public final class LogUtil {

    /**
     * %g is the FileHandler generation number. With LOG_COUNT 2 this gives application-0.log and
     * application-1.log.
     */
    private static final String LOG_FILENAME = "application-%g.log";
    /**
     * Each file holds up to 100 * 1024 = 102400 bytes, so the two files use at most about 200 KB.
     */
    private static final int LOG_SIZE_BYTES = 100 * 1024;
    private static final int LOG_COUNT = 2;
    private static final int KB = 1024;
    private static final String TAG = "OrclLogUtil";

    /**
     * Base logger for OCS Android library.
     */
    private static final Logger ORACLE_LOGGER = Logger.getLogger("oracle");

    /**
     * Unified logger for mobile apps.
     */
    private static final Logger MOBILE_LOGGER = Logger.getLogger("oracle.content.mobile");

    /**
     * Logger for performance logging.
     */
    public static final Logger PERF_LOGGER = Logger.getLogger(LogCategory.PERF.getCategory());

    public static Logger getLogger(Class<?> clazz) {
        // Every caller shares MOBILE_LOGGER whatever class is passed. Its name makes it a child of
        // "oracle", so its records reach the handlers set on ORACLE_LOGGER.
        return MOBILE_LOGGER;
    }

    public static void initializeLogging(ContentApplication context) {
        // The bridge must come first. It clears every handler on ORACLE_LOGGER, which would
        // otherwise remove the file handler added next.
        initializeAndroidLogBridge(context.isDebugBuild());
        addLogFileHandler(context);
        Diagnostics.initLogHandler(MOBILE_LOGGER);
    }

    private static void clearAllHandlers(Logger logger) {
        Handler[] handlers = logger.getHandlers();
        if (handlers != null && handlers.length > 0) {
            for (Handler handler : handlers) {
                logger.removeHandler(handler);
            }
        }
        // This stops records from also reaching the root logger's handlers, which would print them
        // twice.
        logger.setUseParentHandlers(false);
    }

    /**
     * This method adds the Android log bridge to the "oracle" java logger
     *
     * @param isDebugBuild indicator if the app was built in debug mode
     */
    private static void initializeAndroidLogBridge(boolean isDebugBuild) {
        AndroidLogHandler handler = AndroidLogHandler.getInstance();
        handler.setDebug(isDebugBuild);
        initializeHandler(ORACLE_LOGGER, handler, isDebugBuild);
    }

    private static void initializeHandler(Logger logger, Handler handler, boolean isDebugBuild) {
        // Clear the handlers.
        clearAllHandlers(logger);

        logger.addHandler(handler);
        logger.setUseParentHandlers(false);
        //Explicitly set the logging level for the logger for debug build.
        if (isDebugBuild) {
            // A release build keeps the inherited level. Even in debug, FINER and FINEST are
            // stopped by the logger before any handler sees them.
            logger.setLevel(Level.FINE);
        }
    }

    /**
     * Adds a log file handler to the OCS Android library logger
     *
     * @param context context to use.
     */
    private static void addLogFileHandler(Context context) {
        File logDirectory = FileSystemUtil.getLogDirectory(context);
        if (!logDirectory.exists()) {
            if (!logDirectory.mkdirs()) {
                // Startup goes on. The FileHandler constructor below then fails and is caught.
                Log.e(TAG, "Could not create log directory: " + logDirectory.getAbsolutePath());
            }
        }
        String logPathName = logDirectory.getAbsolutePath() + "/" + LOG_FILENAME;
        FileHandler oracleLogFileHandler;
        try {
            oracleLogFileHandler = new AsyncFileHandler(logPathName, LOG_SIZE_BYTES, LOG_COUNT, true);
            oracleLogFileHandler.setFormatter(new SimpleFormatter());
            // The logger level still filters first, so this only lets through whatever the logger
            // passes.
            oracleLogFileHandler.setLevel(Level.FINEST); //Change logging level here
            oracleLogFileHandler.setEncoding("UTF-8");
            Log.d(TAG, "Successfully able to create logger at: " + logPathName);
        }
        catch (Throwable ex) {
            Log.e(TAG, "Unable to create file handler for logging.", ex);
            return;
        }

        addFileHandlerToLogger(ORACLE_LOGGER, oracleLogFileHandler);

        // Generation 0 is the file FileHandler writes to, e.g. ".../application-0.log".
        Diagnostics.setLogFile(logPathName.replace("%g", "0"));
    }

    /**
     * Adds {@code fileHandler} to the {@code logger}.
     *
     * @param logger      {@link Logger} to add the {@code fileHandler} to.
     * @param fileHandler {@link FileHandler} to use with the logger.
     */
    private static void addFileHandlerToLogger(Logger logger, FileHandler fileHandler) {
        //File write logging: ensure that we have only one FileHandler on the handlers.
        Handler[] handlers = logger.getHandlers();
        if (handlers != null && handlers.length > 0) {
            for (Handler handler : handlers) {
                // Any FileHandler, including an AsyncFileHandler, is removed, so only the new one
                // remains.
                if (handler instanceof FileHandler) {
                    logger.removeHandler(handler);
                }
            }
        }
        //Add the file handler the logger.
        if (fileHandler != null) {
            logger.addHandler(fileHandler);
        }
        logger.setUseParentHandlers(false);
    }
}
