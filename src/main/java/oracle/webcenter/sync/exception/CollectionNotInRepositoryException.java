/*
 * ResourceNotFoundException subtype with no added state; its constructors pass the cause, or the
 * message and cause, directly to the parent.
 */
package oracle.webcenter.sync.exception;

public class CollectionNotInRepositoryException extends ResourceNotFoundException {

    private static final long serialVersionUID = 1L;

    public CollectionNotInRepositoryException() {
    }

    public CollectionNotInRepositoryException(Throwable cause) {
        super(cause);
    }

    public CollectionNotInRepositoryException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
