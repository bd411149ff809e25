/*
 * Base for invalid-request errors; InvalidIdException and
 * CannotChangeExtensionWhenRenamingException extend it. Its constructors forward their arguments
 * to SyncException.
 */
package oracle.webcenter.sync.exception;

public class InvalidRequestException extends SyncException {

    private static final long serialVersionUID = 1L;

    public InvalidRequestException() {
    }

    public InvalidRequestException(String message) {
        super(message);
    }

    public InvalidRequestException(Throwable cause) {
        super(cause);
    }

    public InvalidRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
