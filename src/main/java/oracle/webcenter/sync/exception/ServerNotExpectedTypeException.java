/*
 * Adds nothing to SyncException beyond its four forwarding constructors, so the class name is the
 * only thing that separates this failure from other sync errors.
 */
package oracle.webcenter.sync.exception;

public class ServerNotExpectedTypeException extends SyncException {

    private static final long serialVersionUID = 1L;

    public ServerNotExpectedTypeException() {
    }

    public ServerNotExpectedTypeException(String message) {
        super(message);
    }

    public ServerNotExpectedTypeException(Throwable cause) {
        super(cause);
    }

    public ServerNotExpectedTypeException(String message, Throwable cause) {
        super(message, cause);
    }
}
