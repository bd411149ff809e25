/*
 * ResourceNotFoundException subtype with no added fields; its constructors forward the cause, or
 * the message and cause, to the parent.
 */
package oracle.webcenter.sync.exception;

public class ContentTypeNotFoundException extends ResourceNotFoundException {

    private static final long serialVersionUID = 1L;

    public ContentTypeNotFoundException() {
    }

    public ContentTypeNotFoundException(Throwable cause) {
        super(cause);
    }

    public ContentTypeNotFoundException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
