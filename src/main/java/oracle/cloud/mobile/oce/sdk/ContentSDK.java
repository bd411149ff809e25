package oracle.cloud.mobile.oce.sdk;

/**
 * Process-wide SDK settings.
 */
public final class ContentSDK {
    private static volatile ContentLogging s_loggingPolicy = null;

    private ContentSDK() {
    }

    /**
     * Routes the SDK's log lines through the given policy; clients built afterwards also log
     * their HTTP traffic when its level is HTTP.
     */
    public static void setLoggingPolicy(ContentLogging loggingPolicy) {
        s_loggingPolicy = loggingPolicy;
    }

    public static ContentLogging getLoggingPolicy() {
        return s_loggingPolicy;
    }
}
