/*
 * Adds no fields or methods to SyncException; the four constructors delegate message and cause to
 * it, so this failure is distinguished by its class alone.
 */
package oracle.webcenter.sync.exception;

public class NotificationServerPostMsgException extends SyncException {

    private static final long serialVersionUID = 1L;

    public NotificationServerPostMsgException() {
    }

    public NotificationServerPostMsgException(String message) {
        super(message);
    }

    public NotificationServerPostMsgException(Throwable cause) {
        super(cause);
    }

    public NotificationServerPostMsgException(String message, Throwable cause) {
        super(message, cause);
    }
}
