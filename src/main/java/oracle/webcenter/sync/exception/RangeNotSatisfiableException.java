/*
 * Sync failure raised when a requested byte range cannot be satisfied.
 */
package oracle.webcenter.sync.exception;

public class RangeNotSatisfiableException extends SyncException {

  private static final long serialVersionUID = 1L;

  public RangeNotSatisfiableException() {
  }

  public RangeNotSatisfiableException(String message, Throwable cause) {
    super(message, cause);
  }
}
