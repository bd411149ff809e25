/*
 * Exception for a blacklisted item. All four constructors pass the message and cause to
 * SyncException unchanged.
 */
package oracle.webcenter.sync.exception;

public class BlackListedItemException extends SyncException {

    private static final long serialVersionUID = 1L;

    public BlackListedItemException() {
    }

    public BlackListedItemException(String message) {
        super(message);
    }

    public BlackListedItemException(Throwable cause) {
        super(cause);
    }

    public BlackListedItemException(String message, Throwable cause) {
        super(message, cause);
    }
}
