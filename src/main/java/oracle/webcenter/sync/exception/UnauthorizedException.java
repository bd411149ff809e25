/*
 * Has no fields or logic of its own; the four constructors pass message and cause to
 * SyncException, so the type is the only distinguishing mark.
 */
package oracle.webcenter.sync.exception;

public class UnauthorizedException extends SyncException {

    private static final long serialVersionUID = 1L;

    public UnauthorizedException() {
    }

    public UnauthorizedException(String message) {
        super(message);
    }

    public UnauthorizedException(Throwable cause) {
        super(cause);
    }

    public UnauthorizedException(String message, Throwable cause) {
        super(message, cause);
    }
}
