/*
 * Rename error for a changed file extension. It extends InvalidRequestException, so handlers that
 * catch InvalidRequestException also catch it. The constructors only pass their arguments on.
 */
package oracle.webcenter.sync.exception;

public class CannotChangeExtensionWhenRenamingException extends InvalidRequestException {

    private static final long serialVersionUID = 1L;

    public CannotChangeExtensionWhenRenamingException() {
    }

    public CannotChangeExtensionWhenRenamingException(String message) {
        super(message);
    }

    public CannotChangeExtensionWhenRenamingException(Throwable cause) {
        super(cause);
    }

    public CannotChangeExtensionWhenRenamingException(String message, Throwable cause) {
        super(message, cause);
    }
}
