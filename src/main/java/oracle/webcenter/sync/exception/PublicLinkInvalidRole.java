/*
 * Signals an invalid request that names an unacceptable role for a public link.
 */
package oracle.webcenter.sync.exception;

public class PublicLinkInvalidRole extends InvalidRequestException {

  private static final long serialVersionUID = 1L;

  public PublicLinkInvalidRole() {
  }

  public PublicLinkInvalidRole(String message, Throwable cause) {
    super(message, cause);
  }
}
