package oracle.webcenter.sync.exception;

/**
 * A direct SyncException subclass, caught by SyncException handlers.
 */
public class ErrorAccessingForDownloadException extends SyncException {

    private static final long serialVersionUID = 1L;

    public ErrorAccessingForDownloadException() {
    }

    public ErrorAccessingForDownloadException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
