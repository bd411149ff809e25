/*
 * Extends SyncException with a static helper that finds a ProtocolException anywhere in a
 * client-library exception's cause chain and returns its HTTP status. The value -1 is used when no
 * such exception is found.
 */
package oracle.webcenter.sync.exception;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.protocol.ProtocolException;

public class SyncProtocolException extends SyncException {

    private static final long serialVersionUID = 1L;

    public SyncProtocolException() {
    }

    public SyncProtocolException(String message) {
        super(message);
    }

    public SyncProtocolException(Throwable cause) {
        super(cause);
    }

    public SyncProtocolException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The HTTP status carried by a client-library ProtocolException anywhere in the cause chain,
     * or -1 when there is none.
     */
    public static int getHttpStatus(IdcClientException e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof ProtocolException) {
                // The outermost ProtocolException wins; deeper ones are never inspected, even if
                // they carry a different status.
                return ((ProtocolException) t).getHttpStatus();
            }
        }
        // -1 marks that no status was found; a null e skips the loop and also gives -1.
        return -1;
    }
}
