/*
 * Extends SyncException with getReason, which on each call wraps a ServiceException cause in
 * IdcExceptionMapper.ErrorDetails and turns its two move checks into a nested Reason value. Any
 * other cause, or a detail that matches neither check, yields UNKNOWN.
 */
package oracle.webcenter.sync.exception;

import oracle.stellent.ridc.protocol.ServiceException;
import oracle.webcenter.sync.impl.IdcExceptionMapper;

public class UnableToMoveItemsException extends SyncException {

    private static final long serialVersionUID = 1L;

    public UnableToMoveItemsException() {
    }

    public UnableToMoveItemsException(String message) {
        super(message);
    }

    public UnableToMoveItemsException(Throwable cause) {
        super(cause);
    }

    public UnableToMoveItemsException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * UNKNOWN is the fallback, so getReason never returns null.
     */
    public enum Reason {
        UNABLE_TO_MOVE_ITEM_INTO_ITSELF,
        UNABLE_TO_MOVE_ITEMS,
        UNKNOWN
    }

    /**
     * Computed on every call from the cause's error details; no service error as cause gives UNKNOWN.
     */
    public Reason getReason() {
        if (getCause() instanceof ServiceException) {
            IdcExceptionMapper.ErrorDetails ed = new IdcExceptionMapper.ErrorDetails((ServiceException) getCause());
            // The more specific into-itself check runs first, so if the details flag both
            // conditions the result is UNABLE_TO_MOVE_ITEM_INTO_ITSELF rather than the general
            // case.
            if (ed.isUnableToMoveItemIntoItself()) {
                return Reason.UNABLE_TO_MOVE_ITEM_INTO_ITSELF;
            }
            if (ed.isUnableToMoveItems()) {
                return Reason.UNABLE_TO_MOVE_ITEMS;
            }
        }
        // Also reached when the cause is a ServiceException whose details match neither check.
        return Reason.UNKNOWN;
    }
}
