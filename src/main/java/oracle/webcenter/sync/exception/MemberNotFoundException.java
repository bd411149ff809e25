/*
 * Has no fields or logic beyond its four constructors, which hand message and cause to
 * SyncException, so callers can tell this failure apart only by its type.
 */
package oracle.webcenter.sync.exception;

public class MemberNotFoundException extends SyncException {

    private static final long serialVersionUID = 1L;

    public MemberNotFoundException() {
    }

    public MemberNotFoundException(String message) {
        super(message);
    }

    public MemberNotFoundException(Throwable cause) {
        super(cause);
    }

    public MemberNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
