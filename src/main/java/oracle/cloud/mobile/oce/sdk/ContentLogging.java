package oracle.cloud.mobile.oce.sdk;

import java.util.logging.Level;

/**
 * Where the SDK's log lines go and how much is logged.
 */
public class ContentLogging {
    public enum LogLevel {
        /** Nothing is logged. */
        NONE,
        /** SDK messages only. */
        BASIC,
        /** SDK messages plus one line per HTTP request and reply. */
        HTTP
    }

    /**
     * Receives every SDK log line.
     */
    public interface LoggingCallback {
        void log(Level level, String tag, String message);
    }

    private final LogLevel logLevel;
    private final LoggingCallback callback;

    public ContentLogging(LogLevel logLevel, LoggingCallback callback) {
        this.logLevel = logLevel;
        this.callback = callback;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public LoggingCallback getCallback() {
        return callback;
    }
}
