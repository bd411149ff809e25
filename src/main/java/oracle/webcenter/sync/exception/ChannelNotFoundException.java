/*
 * ResourceNotFoundException subtype with no added state; its constructors pass the cause, or the
 * message and cause, straight to the parent.
 */
package oracle.webcenter.sync.exception;

public class ChannelNotFoundException extends ResourceNotFoundException {

    private static final long serialVersionUID = 1L;

    public ChannelNotFoundException() {
    }

    public ChannelNotFoundException(Throwable cause) {
        super(cause);
    }

    public ChannelNotFoundException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
