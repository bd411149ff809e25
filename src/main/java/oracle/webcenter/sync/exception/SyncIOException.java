/*
 * Extends SyncException with a static helper that searches the cause chain of a client-library
 * exception for the first IOException. This lets the code that builds the exception decide whether
 * the underlying failure was an I/O failure.
 */
package oracle.webcenter.sync.exception;

import java.io.IOException;

import oracle.stellent.ridc.IdcClientException;

public class SyncIOException extends SyncException {

    private static final long serialVersionUID = 1L;

    public SyncIOException() {
    }

    public SyncIOException(String message) {
        super(message);
    }

    public SyncIOException(Throwable cause) {
        super(cause);
    }

    public SyncIOException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The first IOException in the cause chain of a client-library exception, or null.
     */
    public static IOException getIOExceptionCause(IdcClientException e) {
        // The search starts at e itself, so e is returned when it is an IOException, and otherwise
        // each getCause link is checked in order from outermost to innermost.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof IOException) {
                return (IOException) t;
            }
        }
        // Null means that no link in the chain is an IOException; a null e skips the loop and also
        // ends here.
        return null;
    }
}
