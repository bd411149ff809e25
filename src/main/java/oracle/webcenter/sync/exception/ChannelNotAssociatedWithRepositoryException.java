/*
 * InvalidRequestException subtype with no added fields; each constructor forwards its cause, or
 * its message and cause, so handlers can catch either this type or the parent.
 */
package oracle.webcenter.sync.exception;

public class ChannelNotAssociatedWithRepositoryException extends InvalidRequestException {

    private static final long serialVersionUID = 1L;

    public ChannelNotAssociatedWithRepositoryException() {
    }

    public ChannelNotAssociatedWithRepositoryException(Throwable cause) {
        super(cause);
    }

    public ChannelNotAssociatedWithRepositoryException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
