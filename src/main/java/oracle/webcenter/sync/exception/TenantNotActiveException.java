/*
 * Sync failure raised when the tenant is not active.
 */
package oracle.webcenter.sync.exception;

public class TenantNotActiveException extends SyncException {

  private static final long serialVersionUID = 1L;

  public TenantNotActiveException() {
  }

  public TenantNotActiveException(String message, Throwable cause) {
    super(message, cause);
  }

}
