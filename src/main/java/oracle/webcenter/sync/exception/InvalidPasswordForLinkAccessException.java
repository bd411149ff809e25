/*
 * Exception for a wrong password when opening a link. The four constructors pass their message and
 * cause unchanged to SyncException.
 */
package oracle.webcenter.sync.exception;

public class InvalidPasswordForLinkAccessException extends SyncException {

    private static final long serialVersionUID = 1L;

    public InvalidPasswordForLinkAccessException() {
    }

    public InvalidPasswordForLinkAccessException(String message) {
        super(message);
    }

    public InvalidPasswordForLinkAccessException(Throwable cause) {
        super(cause);
    }

    public InvalidPasswordForLinkAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
