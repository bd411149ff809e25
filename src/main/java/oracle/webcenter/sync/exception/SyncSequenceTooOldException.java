package oracle.webcenter.sync.exception;

import oracle.stellent.ridc.protocol.ServiceException;
import oracle.webcenter.sync.impl.IdcExceptionMapper;

/**
 * Exception that is thrown if the requested event sequence is too old for the remote repository.
 * {@link #getEarliestStartSequence()} returns the earliest sequence reported by the server, or 0 if unknown.
 */
public class SyncSequenceTooOldException extends SyncException {

  private static final long serialVersionUID = 1L;

  /**
   * Constructs an instance of <code>SyncSequenceTooOldException</code>.
   */
  public SyncSequenceTooOldException() {
  }

  /**
   * Constructs an instance of <code>SyncSequenceTooOldException</code> with the specified detail cause.
   *
   * @param e the detail cause.
   */
  public SyncSequenceTooOldException(Exception e) {
    super(e);
  }

  /**
   * Constructs an instance of <code>SyncSequenceTooOldException</code> with the specified detail message and cause.
   *
   * @param s the message identifier.
   * @param t the cause
   */
  public SyncSequenceTooOldException(String s, Throwable t) {
    super(s, t);
  }

  /**
   * The cause must be a ServiceException or null. The earliest sequence is the second error-key
   * parameter. Returns 0 when there is no cause, there are fewer than two parameters, or the value
   * is not numeric.
   */
  public long getEarliestStartSequence() {
    final ServiceException se = (ServiceException) getCause();
    if (se == null) {
      return 0;
    }
    final IdcExceptionMapper.ErrorDetails dets = new IdcExceptionMapper.ErrorDetails(se);
    if (dets.getErrorKeyParams().length < 2) {
      return 0;
    }
    try {
      return Long.parseLong(dets.getErrorKeyParams()[1]);
    } catch (NumberFormatException e) {      
    }
    return 0;
  }
}
