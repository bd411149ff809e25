/*
 * Has no state or methods of its own; each constructor forwards message and cause to
 * SyncException, so this failure is identified by type alone.
 */
package oracle.webcenter.sync.exception;

public class ServerTooBusyException extends SyncException {

    private static final long serialVersionUID = 1L;

    public ServerTooBusyException() {
    }

    public ServerTooBusyException(String message) {
        super(message);
    }

    public ServerTooBusyException(Throwable cause) {
        super(cause);
    }

    public ServerTooBusyException(String message, Throwable cause) {
        super(message, cause);
    }
}
