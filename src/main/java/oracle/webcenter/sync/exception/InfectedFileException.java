/*
 * Exception for an infected file. The four constructors just forward their message and cause to
 * SyncException.
 */
package oracle.webcenter.sync.exception;

public class InfectedFileException extends SyncException {

    private static final long serialVersionUID = 1L;

    public InfectedFileException() {
    }

    public InfectedFileException(String message) {
        super(message);
    }

    public InfectedFileException(Throwable cause) {
        super(cause);
    }

    public InfectedFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
