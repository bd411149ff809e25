/*
 * Only four constructors forwarding message and cause to SyncException; there is no extra state,
 * so this failure is distinguished by its type.
 */
package oracle.webcenter.sync.exception;

public class ThumbnailNotFoundException extends SyncException {

    private static final long serialVersionUID = 1L;

    public ThumbnailNotFoundException() {
    }

    public ThumbnailNotFoundException(String message) {
        super(message);
    }

    public ThumbnailNotFoundException(Throwable cause) {
        super(cause);
    }

    public ThumbnailNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
