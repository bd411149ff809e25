/*
 * Invalid request raised when a scan fails. getReason() works out the Reason from the cause on
 * every call, with nothing stored, so it reflects the current cause. Only a RIDC ServiceException
 * that IdcExceptionMapper.ErrorDetails flags as unable to validate a check-in file gives
 * UNABLE_TO_VALIDATE.
 */
package oracle.webcenter.sync.exception;

import oracle.stellent.ridc.protocol.ServiceException;
import oracle.webcenter.sync.impl.IdcExceptionMapper;

public class ScanFailedException extends InvalidRequestException {

  public enum Reason {
    UNKNOWN, UNABLE_TO_VALIDATE
    ;
  }

  private static final long serialVersionUID = 1L;

  /**
   * Constructs an instance of <code>ScanFailedException</code>.
   */
  public ScanFailedException() {
  }

  /**
   * @param message
   *          the message
   * @param cause
   *          the cause
   * @see oracle.webcenter.sync.exception.SyncException#SyncException(java.lang.String, java.lang.Throwable)
   */
  public ScanFailedException(String message, Throwable cause) {
    super(message, cause);
  }

  public Reason getReason() {

    // A null or non-ServiceException cause fails this test and falls through to UNKNOWN.
    if (getCause() instanceof ServiceException) {
      final ServiceException cause = (ServiceException) getCause();
      final IdcExceptionMapper.ErrorDetails errorDetails = new IdcExceptionMapper.ErrorDetails(cause);
      if (errorDetails.isUnableToValidateCheckInFile()) {
        return Reason.UNABLE_TO_VALIDATE;
      }
    }
    return Reason.UNKNOWN;
  }
}
