/*
 * Adds no fields to SyncException; the four constructors forward message and cause, and handlers
 * distinguish this case only by its class.
 */
package oracle.webcenter.sync.exception;

public class SitesException extends SyncException {

    private static final long serialVersionUID = 1L;

    public SitesException() {
    }

    public SitesException(String message) {
        super(message);
    }

    public SitesException(Throwable cause) {
        super(cause);
    }

    public SitesException(String message, Throwable cause) {
        super(message, cause);
    }
}
