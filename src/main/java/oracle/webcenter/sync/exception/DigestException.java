/*
 * Invalid-request exception that carries a digest Reason, either given directly or derived from a
 * wrapped ServiceException. The reason is fixed at construction. Constructors without an explicit
 * Reason pass the cause through IdcExceptionMapper.ErrorDetails and take the first digest flag
 * that is set. A cause that is not a ServiceException, or one that matches no flag, gives UNKNOWN.
 */
package oracle.webcenter.sync.exception;

import oracle.stellent.ridc.protocol.ServiceException;
import oracle.webcenter.sync.impl.IdcExceptionMapper;

public class DigestException extends InvalidRequestException {
    public enum Reason {
        UNKNOWN,
        REQUIRED_HEADER_FOR_HASH_IS_MISSING,
        HASH_NOT_MATCH,
        FAILED_TO_DECIDE_HASH_CHECK,
        FAILED_TO_RUN_DUPLICATION_CHECK,
        HASH_VALIDATION_FAILURE,
        HASH_DATA_SIZE_MISMATCH,
        HASH_DATA_IS_MISSING
    };

    private static final long serialVersionUID = 1L;
    private Reason reason;

    public DigestException() {
        super();
        // Derives the reason from whatever cause exists after the parent's no-argument constructor
        // runs; with no cause, this is UNKNOWN.
        reason = getReason(getCause());
    }

    /**
     * Sets no cause, so getReason returns exactly the value passed in.
     */
    public DigestException(Reason reason) {
        super();
        this.reason = reason;
    }

    public DigestException(String message, Throwable cause) {
        super(message, cause);
        reason = getReason(getCause());
    }

    public Reason getReason() {
        return this.reason;
    }

    /**
     * The flags are checked in a fixed order, so a cause flagged as both hash mismatch and size
     * mismatch reports HASH_NOT_MATCH, the earlier check.
     */
    private static Reason getReason(Throwable cause) {
        if (cause instanceof ServiceException) {
            ServiceException se = (ServiceException) cause;

            if (se != null) {
                IdcExceptionMapper.ErrorDetails ed = new IdcExceptionMapper.ErrorDetails(se);
                if (ed.isDigestRequiredHeaderForHashIsMissing()) {
                    return Reason.REQUIRED_HEADER_FOR_HASH_IS_MISSING;
                }
                if (ed.isDigestHashNotMatch()) {
                    return Reason.HASH_NOT_MATCH;
                }
                if (ed.isDigestFailedToDecideHashCheck()) {
                    return Reason.FAILED_TO_DECIDE_HASH_CHECK;
                }
                if (ed.isDigestFailedToRunDuplicationCheck()) {
                    return Reason.FAILED_TO_RUN_DUPLICATION_CHECK;
                }
                if (ed.isDigestHashValidationFailure()) {
                    return Reason.HASH_VALIDATION_FAILURE;
                }
                if (ed.isDigestHashSizeMismatch()) {
                    return Reason.HASH_DATA_SIZE_MISMATCH;
                }
                if (ed.isDigestHashDataIsMissing()) {
                    return Reason.HASH_DATA_IS_MISSING;
                }
            }
        }

        return Reason.UNKNOWN;
    }

}
