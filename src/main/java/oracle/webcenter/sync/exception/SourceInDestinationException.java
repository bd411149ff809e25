/*
 * Consists only of four constructors that pass message and cause up to SyncException, so catching
 * this class is the only way to single the case out.
 */
package oracle.webcenter.sync.exception;

public class SourceInDestinationException extends SyncException {

    private static final long serialVersionUID = 1L;

    public SourceInDestinationException() {
    }

    public SourceInDestinationException(String message) {
        super(message);
    }

    public SourceInDestinationException(Throwable cause) {
        super(cause);
    }

    public SourceInDestinationException(String message, Throwable cause) {
        super(message, cause);
    }
}
