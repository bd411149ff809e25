/*
 * Adds a classification step to InvalidRequestException. getReason wraps a ServiceException cause
 * in IdcExceptionMapper.ErrorDetails and maps its two password-length checks onto the nested
 * Reason values, so callers can pick a specific reason without reading the server error
 * themselves.
 */
package oracle.webcenter.sync.exception;

import oracle.stellent.ridc.protocol.ServiceException;
import oracle.webcenter.sync.impl.IdcExceptionMapper;

public class PublicLinkInvalidPasswordException extends InvalidRequestException {

    private static final long serialVersionUID = 1L;

    public PublicLinkInvalidPasswordException() {
    }

    public PublicLinkInvalidPasswordException(String message) {
        super(message);
    }

    public PublicLinkInvalidPasswordException(Throwable cause) {
        super(cause);
    }

    public PublicLinkInvalidPasswordException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * UNKNOWN covers every case the error details do not identify, so callers always get a value
     * and never null.
     */
    public enum Reason {
        PASSWORD_TOO_SHORT,
        PASSWORD_TOO_LONG,
        UNKNOWN
    }

    /**
     * Computed on every call from the cause's error details; no service error as cause gives UNKNOWN.
     */
    public Reason getReason() {
        if (getCause() instanceof ServiceException) {
            IdcExceptionMapper.ErrorDetails ed = new IdcExceptionMapper.ErrorDetails((ServiceException) getCause());
            // The too-short check runs first, so if the details report both conditions the result
            // is PASSWORD_TOO_SHORT.
            if (ed.isPublicLinkInvalidPasswordTooShort()) {
                return Reason.PASSWORD_TOO_SHORT;
            }
            if (ed.isPublicLinkInvalidPasswordTooLong()) {
                return Reason.PASSWORD_TOO_LONG;
            }
        }
        // Also reached when the cause is a ServiceException whose details match neither length
        // check.
        return Reason.UNKNOWN;
    }
}
