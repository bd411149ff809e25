/*
 * InvalidRequestException subtype for chunk expiry extensions; it adds no fields, and each
 * constructor passes its cause, or its message and cause, to the parent.
 */
package oracle.webcenter.sync.exception;

public class ChunkExpiryExtensionLimitExceededException extends InvalidRequestException {

    private static final long serialVersionUID = 1L;

    public ChunkExpiryExtensionLimitExceededException() {
    }

    public ChunkExpiryExtensionLimitExceededException(Throwable cause) {
        super(cause);
    }

    public ChunkExpiryExtensionLimitExceededException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
