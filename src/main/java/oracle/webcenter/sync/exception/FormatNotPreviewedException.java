/*
 * ResourceNotFoundException subtype whose preview-failure reason is not stored but computed on
 * each call from the wrapped cause.
 */
package oracle.webcenter.sync.exception;

import oracle.stellent.ridc.protocol.ServiceException;
import oracle.webcenter.sync.impl.IdcExceptionMapper;

public class FormatNotPreviewedException extends ResourceNotFoundException {

    public enum Reason {
        TOO_MANY_PAGES,
        FILE_TYPE_NOT_SUPPORTED,
        UNKNOWN
    }

    private static final long serialVersionUID = 1L;

    public FormatNotPreviewedException() {
    }

    public FormatNotPreviewedException(Throwable cause) {
        super(cause);
    }

    public FormatNotPreviewedException(String reason, Throwable cause) {
        super(reason, cause);
    }

    /**
     * Only a ServiceException cause is inspected. An unsupported format wins over
     * too-large-to-preview when both are flagged, and too-large maps to TOO_MANY_PAGES. Any other
     * cause, or no cause, gives UNKNOWN.
     */
    public Reason getReason() {
        Throwable cause = getCause();
        ServiceException se = cause instanceof ServiceException ? (ServiceException)cause : null;

        if (se != null) {
            IdcExceptionMapper.ErrorDetails ed = new IdcExceptionMapper.ErrorDetails(se);
            if (ed.isFormatNotPreviewed()) {
                return Reason.FILE_TYPE_NOT_SUPPORTED;
            }
            if (ed.isTooLargeToPreview()) {
                return Reason.TOO_MANY_PAGES;
            }
        }

        return Reason.UNKNOWN;
    }

}
