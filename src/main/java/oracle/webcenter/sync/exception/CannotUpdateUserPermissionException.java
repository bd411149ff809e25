/*
 * Exception for a user permission that could not be updated. Each constructor hands its message
 * and cause straight to SyncException.
 */
package oracle.webcenter.sync.exception;

public class CannotUpdateUserPermissionException extends SyncException {

    private static final long serialVersionUID = 1L;

    public CannotUpdateUserPermissionException() {
    }

    public CannotUpdateUserPermissionException(String message) {
        super(message);
    }

    public CannotUpdateUserPermissionException(Throwable cause) {
        super(cause);
    }

    public CannotUpdateUserPermissionException(String message, Throwable cause) {
        super(message, cause);
    }
}
