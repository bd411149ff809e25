/*
 * Exception for exceeding the folder depth limit. Each constructor passes its message and cause on
 * to SyncException unchanged.
 */
package oracle.webcenter.sync.exception;

public class FolderDepthLimitExceededException extends SyncException {

    private static final long serialVersionUID = 1L;

    public FolderDepthLimitExceededException() {
    }

    public FolderDepthLimitExceededException(String message) {
        super(message);
    }

    public FolderDepthLimitExceededException(Throwable cause) {
        super(cause);
    }

    public FolderDepthLimitExceededException(String message, Throwable cause) {
        super(message, cause);
    }
}
