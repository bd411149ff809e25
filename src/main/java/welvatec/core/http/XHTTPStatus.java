/*
 * Maps numeric HTTP status codes to the few constants the client distinguishes, with SC_UNKNOWN
 * standing for every other code.
 */
package welvatec.core.http;

/**
 * The HTTP status codes the client tells apart; any other code is {@link #SC_UNKNOWN}.
 */
public enum XHTTPStatus {
    SC_OK(200),
    SC_NO_CONTENT(204),
    SC_MOVED_PERMANENTLY(301),
    SC_MOVED_TEMPORARILY(302),
    SC_UNAUTHORIZED(401),
    SC_FORBIDDEN(403),
    SC_NOT_FOUND(404),
    SC_CONFLICT(409),
    SC_PRECONDITION_FAILED(412),
    SC_UNKNOWN(-1);

    private final int fStatus;

    XHTTPStatus(final int status) {
        fStatus = status;
    }

    public int getStatus() {
        return fStatus;
    }

    /**
     * Linear search over all constants; e.g. 500 matches none and yields SC_UNKNOWN, and so does
     * -1.
     */
    public static XHTTPStatus valueOf(final int status) {
        for (XHTTPStatus value : values()) {
            if (value.fStatus == status) {
                return value;
            }
        }
        return SC_UNKNOWN;
    }
}
