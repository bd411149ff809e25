/*
 * Sync failure raised when a member cannot be added.
 */
package oracle.webcenter.sync.exception;

public class UnableToAddMemberException extends SyncException {

  private static final long serialVersionUID = 1L;

  public UnableToAddMemberException() {
  }

  public UnableToAddMemberException(String message, Throwable cause) {
    super(message, cause);
  }

}
