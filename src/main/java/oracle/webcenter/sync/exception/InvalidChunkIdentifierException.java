/*
 * InvalidRequestException subtype for bad chunk identifiers; it adds no state, and its
 * constructors forward the cause, or the message and cause, unchanged.
 */
package oracle.webcenter.sync.exception;

public class InvalidChunkIdentifierException extends InvalidRequestException {

    private static final long serialVersionUID = 1L;

    public InvalidChunkIdentifierException() {
    }

    public InvalidChunkIdentifierException(Throwable cause) {
        super(cause);
    }

    public InvalidChunkIdentifierException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
