/*
 * Wraps no extra data: each of its four constructors passes message and cause straight to
 * SyncException, and a catch block can pick this case out only by type.
 */
package oracle.webcenter.sync.exception;

public class PreviewGenerationFailedException extends SyncException {

    private static final long serialVersionUID = 1L;

    public PreviewGenerationFailedException() {
    }

    public PreviewGenerationFailedException(String message) {
        super(message);
    }

    public PreviewGenerationFailedException(Throwable cause) {
        super(cause);
    }

    public PreviewGenerationFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
