/*
 * Marks an OAuth request as invalid and records a Reason for it. The Reason is fixed once, at
 * construction: either it is passed in, or it is worked out from the cause. A RIDC
 * ServiceException cause is read through IdcExceptionMapper.ErrorDetails; any other cause, or
 * none, gives UNKNOWN.
 */
package oracle.webcenter.sync.exception;

import oracle.stellent.ridc.protocol.ServiceException;
import oracle.webcenter.sync.impl.IdcExceptionMapper;

public class OAuthException extends InvalidRequestException {

  public enum Reason {
    UNKNOWN, MISSING_AUTHID, REVOKED_AUTHID, INVALID_DEVICEID, MISSING_DEVICEID, MISSING_USER, INACTIVE_USER,
    NOT_DEVICE_OWNER, CANNOT_GET_CLIENTID, CANNOT_FIND_TOKEN_URL, INTERNAL_ERROR, INVALID_TOKEN  }

  private static final long serialVersionUID = 1L;
  /**
   * Left unset by the Reason constructor, so it holds whatever value is passed there, including
   * null.
   */
  private Reason reason;

  /**
   * getCause() is read here only once, so a cause attached later through initCause does not change
   * the stored reason.
   */
  public OAuthException() {
    this.reason = getReason(getCause());
  }

  public OAuthException(Reason reason) {
    this.reason = reason;
  }

  public OAuthException(String msg, Throwable t) {
    super(msg, t);
    reason = getReason(getCause());
  }


  public Reason getReason() {
    return reason;
  }

  /**
   * Flags are tested in a fixed order and the first true one wins. If an error reports both a
   * missing auth id and an invalid device id, the result is MISSING_AUTHID. A null cause fails the
   * instanceof test and gives UNKNOWN.
   */
  private static Reason getReason(Throwable t) {
    if (t instanceof ServiceException) {
      ServiceException exception = (ServiceException)t;
      if (exception != null) {
        IdcExceptionMapper.ErrorDetails errorDetails =  new IdcExceptionMapper.ErrorDetails(exception);
        if (errorDetails.isOAuthMissingAuthId()) {
          return Reason.MISSING_AUTHID;
        }
        if (errorDetails.isOAuthInvalidDeviceID()) {
          return Reason.INVALID_DEVICEID;
        }
        if (errorDetails.isOAuthRevokedAuthId()) {
          return Reason.REVOKED_AUTHID;
        }
        if (errorDetails.isOAuthMissingUser()) {
          return Reason.MISSING_USER;
        }
        if (errorDetails.isOAuthInactiveUser()) {
          return Reason.INACTIVE_USER;
        }
        if (errorDetails.isOAuthNotDeviceOwner()) {
          return Reason.NOT_DEVICE_OWNER;
        }
        if (errorDetails.isOAuthCannotGetClientID()) {
          return Reason.CANNOT_GET_CLIENTID;
        }
        if (errorDetails.isOAuthCannotFindTokenURL()) {
          return Reason.CANNOT_FIND_TOKEN_URL;
        }
        if (errorDetails.isOAuthMissingDeviceID()) {
          return Reason.MISSING_DEVICEID;
        }
        if (errorDetails.isOAuthInvalidToken()) {
          return Reason.INVALID_TOKEN;
        }
      }
    }
    return Reason.UNKNOWN ;
  }
}
