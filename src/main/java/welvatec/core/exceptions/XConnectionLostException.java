/*
 * Unchecked exception that carries only a message, with no cause.
 */
package welvatec.core.exceptions;

/**
 * Unchecked SDK exception.
 */
public class XConnectionLostException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public XConnectionLostException(final String message) {
        super(message);
    }
}
