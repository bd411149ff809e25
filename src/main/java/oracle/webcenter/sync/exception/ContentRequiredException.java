/*
 * InvalidRequestException subtype with only a no-argument constructor and a message-and-cause
 * constructor.
 */
package oracle.webcenter.sync.exception;

public class ContentRequiredException extends InvalidRequestException {

    private static final long serialVersionUID = 1L;

    public ContentRequiredException() {
    }

    public ContentRequiredException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
