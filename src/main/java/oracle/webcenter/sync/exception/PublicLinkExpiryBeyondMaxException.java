/*
 * Signals an invalid request asking for a public link expiry beyond the allowed maximum.
 */
package oracle.webcenter.sync.exception;

public class PublicLinkExpiryBeyondMaxException extends InvalidRequestException {

  private static final long serialVersionUID = 1L;

  public PublicLinkExpiryBeyondMaxException() {
  }

  public PublicLinkExpiryBeyondMaxException(String message, Throwable cause) {
    super(message, cause);
  }

}
