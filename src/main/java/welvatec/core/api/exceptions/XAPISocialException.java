package welvatec.core.api.exceptions;

/**
 * A local failure while talking to the social server.
 */
public class XAPISocialException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public XAPISocialException(final Throwable cause) {
        super(cause);
    }
}
