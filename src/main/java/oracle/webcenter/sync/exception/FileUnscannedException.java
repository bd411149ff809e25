/*
 * Exception for a file that has not been scanned. The four constructors pass their message and
 * cause to SyncException.
 */
package oracle.webcenter.sync.exception;

public class FileUnscannedException extends SyncException {

    private static final long serialVersionUID = 1L;

    public FileUnscannedException() {
    }

    public FileUnscannedException(String message) {
        super(message);
    }

    public FileUnscannedException(Throwable cause) {
        super(cause);
    }

    public FileUnscannedException(String message, Throwable cause) {
        super(message, cause);
    }
}
