/*
 * Exception for a denied operation. getReason works out a specific reason by inspecting a wrapped
 * server error.
 */
package oracle.webcenter.sync.exception;

import oracle.stellent.ridc.protocol.ServiceException;
import oracle.webcenter.sync.impl.IdcExceptionMapper;

public class AccessDeniedException extends SyncException {

    private static final long serialVersionUID = 1L;

    public AccessDeniedException() {
    }

    public AccessDeniedException(String message) {
        super(message);
    }

    public AccessDeniedException(Throwable cause) {
        super(cause);
    }

    public AccessDeniedException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * CHANGE_OF_OWNER is the only specific reason; every other case maps to UNKNOWN.
     */
    public enum Reason {
        CHANGE_OF_OWNER,
        UNKNOWN
    }

    /**
     * Computed on every call from the cause's error details; no service error as cause gives UNKNOWN.
     */
    public Reason getReason() {
        // Only a ServiceException cause is inspected. A message-only exception, or any other cause
        // type, goes straight to UNKNOWN.
        if (getCause() instanceof ServiceException) {
            IdcExceptionMapper.ErrorDetails ed = new IdcExceptionMapper.ErrorDetails((ServiceException) getCause());
            if (ed.isChangeOfOwnerNotAllowed()) {
                return Reason.CHANGE_OF_OWNER;
            }
        }
        return Reason.UNKNOWN;
    }
}
