/* Stand-in for the content-server client library (not available here): base checked exception of client failures. */
package oracle.stellent.ridc;

public class IdcClientException extends Exception {
    private static final long serialVersionUID = 1L;

    public IdcClientException() {
    }

    public IdcClientException(String message) {
        super(message);
    }

    public IdcClientException(Throwable cause) {
        super(cause);
    }

    public IdcClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
