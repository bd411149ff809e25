/*
 * Has no fields or logic of its own: the four constructors pass message and cause to
 * SyncException, so only the type marks this failure.
 */
package oracle.webcenter.sync.exception;

public class RestoreParentInTrashException extends SyncException {

    private static final long serialVersionUID = 1L;

    public RestoreParentInTrashException() {
    }

    public RestoreParentInTrashException(String message) {
        super(message);
    }

    public RestoreParentInTrashException(Throwable cause) {
        super(cause);
    }

    public RestoreParentInTrashException(String message, Throwable cause) {
        super(message, cause);
    }
}
