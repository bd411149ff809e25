package oracle.cloud.mobile.oce.sdk;

/**
 * Message texts of SDK errors.
 */
public final class ContentErrorString {
    public static final String UNSUPPORTED_VERSION_REQUEST = "Request not supported by the server version: ";

    private ContentErrorString() {
    }
}
