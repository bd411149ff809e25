/*
 * Extends ResourceNotFoundException, so it inherits getResourceId and is caught by any handler for
 * a missing resource, while still being distinguishable by type.
 */
package oracle.webcenter.sync.exception;

public class ResourceIsInTrashException extends ResourceNotFoundException {

    private static final long serialVersionUID = 1L;

    public ResourceIsInTrashException() {
    }

    public ResourceIsInTrashException(String message) {
        super(message);
    }

    public ResourceIsInTrashException(Throwable cause) {
        super(cause);
    }

    public ResourceIsInTrashException(String message, Throwable cause) {
        super(message, cause);
    }
}
