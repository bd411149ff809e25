/*
 * Consists only of four constructors delegating message and cause to SyncException; a handler
 * tells this case apart from other sync errors by its class alone.
 */
package oracle.webcenter.sync.exception;

public class RestoreParentMovedException extends SyncException {

    private static final long serialVersionUID = 1L;

    public RestoreParentMovedException() {
    }

    public RestoreParentMovedException(String message) {
        super(message);
    }

    public RestoreParentMovedException(Throwable cause) {
        super(cause);
    }

    public RestoreParentMovedException(String message, Throwable cause) {
        super(message, cause);
    }
}
