/*
 * SyncException subtype with no added state; its constructor passes the message and cause to the
 * parent.
 */
package oracle.webcenter.sync.exception;

public class MaxUserLimitReachedException extends SyncException {

    private static final long serialVersionUID = 1L;

    public MaxUserLimitReachedException() {
    }

    public MaxUserLimitReachedException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
