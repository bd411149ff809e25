/*
 * Carries no data; its four constructors hand message and cause to SyncException unchanged, and
 * callers pick this case out by type with instanceof or catch.
 */
package oracle.webcenter.sync.exception;

public class ServerNotInitializedException extends SyncException {

    private static final long serialVersionUID = 1L;

    public ServerNotInitializedException() {
    }

    public ServerNotInitializedException(String message) {
        super(message);
    }

    public ServerNotInitializedException(Throwable cause) {
        super(cause);
    }

    public ServerNotInitializedException(String message, Throwable cause) {
        super(message, cause);
    }
}
