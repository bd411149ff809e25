/*
 * Reports that a permission being granted is already held, with a Reason that is fixed at
 * construction. When the cause is a RIDC ServiceException, IdcExceptionMapper.ErrorDetails is
 * checked for three conditions; otherwise the reason is UNKNOWN.
 */
package oracle.webcenter.sync.exception;

import oracle.stellent.ridc.protocol.ServiceException;
import oracle.webcenter.sync.impl.IdcExceptionMapper;

public class UserAlreadyHasPermissionException extends SyncException {

  public enum Reason {
    
    UNKNOWN, 
    USER_ALREADY_HAS_ACCESS_TO_FOLDER, 
    FOLDER_ALREADY_SHARED, 
    USER_HAS_HIGHER_PRIVILEGE_ON_FOLDER_BY_INHERITANCE 
    ;
  }

  private static final long serialVersionUID = 1L;
  private Reason reason;

  /**
   * No cause exists yet at this point, so the reason here is UNKNOWN.
   */
  public UserAlreadyHasPermissionException() {
    this.reason = getReason(getCause());
  }

  public UserAlreadyHasPermissionException(Reason reason) {
    this.reason = reason;
  }

  /**
   * Any Exception is accepted, but only a ServiceException cause can produce a reason other than
   * UNKNOWN.
   */
  public UserAlreadyHasPermissionException(Exception serviceException) {
    super(serviceException);
    reason = getReason(getCause());
  }

  public UserAlreadyHasPermissionException(String s, Throwable t) {
    super(s, t);
    reason = getReason(getCause());
  }

  public Reason getReason() {
    return reason;
  }

  /**
   * Checks run in order and the first match wins. Direct folder access beats an already-shared
   * folder, which beats a higher privilege gained by inheritance.
   */
  private static Reason getReason(final Throwable cause) {

    if (cause instanceof ServiceException) {
      final ServiceException exception = (ServiceException) cause;
      if (exception != null) {
        final IdcExceptionMapper.ErrorDetails errorDetails = new IdcExceptionMapper.ErrorDetails(exception);
        if (errorDetails.isUserAlreadyHasAccessToFolder()) {
          return Reason.USER_ALREADY_HAS_ACCESS_TO_FOLDER;
        }

        if (errorDetails.isFolderAlreadyShared()) {
          return Reason.FOLDER_ALREADY_SHARED;
        }

        if (errorDetails.isUserHasHigherPrivilegeOnFolderByInheritance()) {
          return Reason.USER_HAS_HIGHER_PRIVILEGE_ON_FOLDER_BY_INHERITANCE;
        }
      }
    }
    return Reason.UNKNOWN;
  }
}
