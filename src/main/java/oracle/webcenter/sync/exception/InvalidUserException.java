/*
 * SyncException subtype with no added state; it forwards the message and cause unchanged.
 */
package oracle.webcenter.sync.exception;

public class InvalidUserException extends SyncException {

    private static final long serialVersionUID = 1L;

    public InvalidUserException() {
    }

    public InvalidUserException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
