/*
 * Consists of four constructors that forward message and cause to SyncException and add no state,
 * so a handler can single this case out only with instanceof or a catch clause.
 */
package oracle.webcenter.sync.exception;

public class NotLatestRevisionException extends SyncException {

    private static final long serialVersionUID = 1L;

    public NotLatestRevisionException() {
    }

    public NotLatestRevisionException(String message) {
        super(message);
    }

    public NotLatestRevisionException(Throwable cause) {
        super(cause);
    }

    public NotLatestRevisionException(String message, Throwable cause) {
        super(message, cause);
    }
}
