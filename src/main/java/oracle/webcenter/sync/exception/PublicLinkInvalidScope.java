/*
 * Subtype of InvalidRequestException with no extra state; its four constructors forward message
 * and cause, so any catch for InvalidRequestException also receives it.
 */
package oracle.webcenter.sync.exception;

public class PublicLinkInvalidScope extends InvalidRequestException {

    private static final long serialVersionUID = 1L;

    public PublicLinkInvalidScope() {
    }

    public PublicLinkInvalidScope(String message) {
        super(message);
    }

    public PublicLinkInvalidScope(Throwable cause) {
        super(cause);
    }

    public PublicLinkInvalidScope(String message, Throwable cause) {
        super(message, cause);
    }
}
