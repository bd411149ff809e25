/*
 * Unchecked exception with neither message nor cause; only its type carries information.
 */
package welvatec.core.exceptions;

/**
 * Unchecked SDK exception.
 */
public class XIllegalStateException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public XIllegalStateException() {
        super();
    }
}
