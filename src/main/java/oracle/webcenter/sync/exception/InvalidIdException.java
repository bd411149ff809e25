/*
 * Invalid-request exception for a bad id, so InvalidRequestException handlers catch it. Its
 * constructors only forward their arguments.
 */
package oracle.webcenter.sync.exception;

public class InvalidIdException extends InvalidRequestException {

    private static final long serialVersionUID = 1L;

    public InvalidIdException() {
    }

    public InvalidIdException(String message) {
        super(message);
    }

    public InvalidIdException(Throwable cause) {
        super(cause);
    }

    public InvalidIdException(String message, Throwable cause) {
        super(message, cause);
    }
}
