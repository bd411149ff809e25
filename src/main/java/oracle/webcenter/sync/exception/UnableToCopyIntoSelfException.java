/*
 * Carries nothing beyond message and cause, which the four constructors pass to SyncException;
 * handlers identify the case only by type.
 */
package oracle.webcenter.sync.exception;

public class UnableToCopyIntoSelfException extends SyncException {

    private static final long serialVersionUID = 1L;

    public UnableToCopyIntoSelfException() {
    }

    public UnableToCopyIntoSelfException(String message) {
        super(message);
    }

    public UnableToCopyIntoSelfException(Throwable cause) {
        super(cause);
    }

    public UnableToCopyIntoSelfException(String message, Throwable cause) {
        super(message, cause);
    }
}
