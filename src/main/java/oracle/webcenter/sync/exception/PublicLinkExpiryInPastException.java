/*
 * Sits under InvalidRequestException rather than directly under SyncException, so handlers of
 * invalid requests also catch it; the constructors only forward message and cause.
 */
package oracle.webcenter.sync.exception;

public class PublicLinkExpiryInPastException extends InvalidRequestException {

    private static final long serialVersionUID = 1L;

    public PublicLinkExpiryInPastException() {
    }

    public PublicLinkExpiryInPastException(String message) {
        super(message);
    }

    public PublicLinkExpiryInPastException(Throwable cause) {
        super(cause);
    }

    public PublicLinkExpiryInPastException(String message, Throwable cause) {
        super(message, cause);
    }
}
