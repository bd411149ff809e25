/*
 * Forwards java.util.logging records to android.util.Log, using the logger name as the Android tag
 * and the source method name as a message prefix. Callers share one instance through
 * getInstance(). publish() first asks isLoggable(), which passes everything while the debug flag
 * is set and otherwise defers to Android's per-tag level check. It then maps the record's level
 * onto a Log priority: WARNING to warn, CONFIG and INFO to info, SEVERE to error, FINE to debug,
 * and FINER and FINEST to verbose.
 */
package com.oracle.ccs.documents.android.log;

import android.util.Log;

import java.text.MessageFormat;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * This class bridges java.util.logging logs to the Android platform log.
 */
public class AndroidLogHandler extends Handler {

    /**
     * Created on the first getInstance() call and kept for the life of the process.
     */
    private static AndroidLogHandler instance;

    /**
     * When true, isLoggable() accepts every record without consulting Android's tag levels.
     */
    private boolean debug = false;

    private AndroidLogHandler() {

    }

    public static AndroidLogHandler getInstance(){
        if(instance == null){
            instance = new AndroidLogHandler();
        }

        return instance;
    }

    @Override
    public void publish(LogRecord record) {
        if (!isLoggable(record)) {
            return;
        }
        Level level = record.getLevel();
        Object [] params = record.getParameters();
        String message = record.getMessage();
        Throwable thrown = record.getThrown();

        String loggerName = record.getLoggerName();

        String sourceMethodName = record.getSourceMethodName();
        // Parameters are substituted only when both the message and a non-empty parameter array
        // exist. For example, method load, message "Got {0}" and parameter 5 give "load:Got 5",
        // while a record with no parameters keeps its text unformatted.
        message = sourceMethodName + ":" + (message != null && params != null && params.length > 0 ? MessageFormat.format(message, params) : message);

        if (Level.WARNING == level) {
            if (thrown != null) {
                Log.w(loggerName, message, thrown);
            } else {
                Log.w(loggerName, message);
            }
        }
        else if (Level.CONFIG == level || Level.INFO == level) {
            if (thrown != null) {
                Log.i(loggerName, message, thrown);
            } else {
                Log.i(loggerName, message);
            }
        }
        else if (Level.SEVERE == level) {
            if (thrown != null) {
                Log.e(loggerName, message, thrown);
            } else {
                Log.e(loggerName, message);
            }
        }
        else if (Level.FINE == level) {
            if (thrown != null) {
                Log.d(loggerName, message, thrown);
            } else {
                Log.d(loggerName, message);
            }
        }
        else if (Level.FINER == level || Level.FINEST == level) {
            if (thrown != null) {
                Log.v(loggerName, message, thrown);
            } else {
                Log.v(loggerName, message);
            }
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

    @Override
    public boolean isLoggable(LogRecord record) {
        if(debug){
            return true;
        }
        Level level = record.getLevel();
        String loggerName = record.getLoggerName();
        if (Level.WARNING == level) {
            return Log.isLoggable(loggerName, Log.WARN);
        }
        else if (Level.CONFIG == level || Level.INFO == level) {
            return Log.isLoggable(loggerName, Log.INFO);
        }
        else if (Level.SEVERE == level) {
            return Log.isLoggable(loggerName, Log.ERROR);
        }
        else if (Level.FINE == level) {
            return Log.isLoggable(loggerName, Log.DEBUG);
        }
        else if (Level.FINER == level || Level.FINEST == level) {
            return Log.isLoggable(loggerName, Log.VERBOSE);
        }
        // Any other level passes unless it is OFF.
        return Level.OFF != level;
    }

    public void setDebug(boolean debug){
        this.debug = debug;
    }
}
