/*
 * Works only as a distinct type under SyncException: all four constructors pass message and cause
 * up unchanged, and nothing else is stored.
 */
package oracle.webcenter.sync.exception;

public class NotModifiedException extends SyncException {

    private static final long serialVersionUID = 1L;

    public NotModifiedException() {
    }

    public NotModifiedException(String message) {
        super(message);
    }

    public NotModifiedException(Throwable cause) {
        super(cause);
    }

    public NotModifiedException(String message, Throwable cause) {
        super(message, cause);
    }
}
