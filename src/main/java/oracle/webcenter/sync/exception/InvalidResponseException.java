/*
 * SyncException subtype with no added state; its constructors forward the cause, or the message
 * and cause, to the parent.
 */
package oracle.webcenter.sync.exception;

public class InvalidResponseException extends SyncException {

    private static final long serialVersionUID = 1L;

    public InvalidResponseException() {
    }

    public InvalidResponseException(Throwable cause) {
        super(cause);
    }

    public InvalidResponseException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
