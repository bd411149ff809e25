/*
 * InvalidRequestException subtype; the single-argument form passes a null cause, so only the
 * message is kept.
 */
package oracle.webcenter.sync.exception;

public class InvalidAnnotationInfoFormatException extends InvalidRequestException {

    private static final long serialVersionUID = 1L;

    public InvalidAnnotationInfoFormatException(String message) {
        super(message, null);
    }

    public InvalidAnnotationInfoFormatException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
