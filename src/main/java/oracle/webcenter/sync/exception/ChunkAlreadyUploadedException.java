/*
 * InvalidRequestException subtype with no added state; its constructors forward the cause, or the
 * message and cause, to the parent unchanged.
 */
package oracle.webcenter.sync.exception;

public class ChunkAlreadyUploadedException extends InvalidRequestException {

    private static final long serialVersionUID = 1L;

    public ChunkAlreadyUploadedException() {
    }

    public ChunkAlreadyUploadedException(Throwable cause) {
        super(cause);
    }

    public ChunkAlreadyUploadedException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
