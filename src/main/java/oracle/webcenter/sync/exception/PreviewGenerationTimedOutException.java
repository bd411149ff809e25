/*
 * Signals that generating a preview timed out, a narrower case of preview generation failure.
 */
package oracle.webcenter.sync.exception;

public class PreviewGenerationTimedOutException extends PreviewGenerationFailedException {

  private static final long serialVersionUID = 1L;

  public PreviewGenerationTimedOutException() {
  }

  public PreviewGenerationTimedOutException(String message, Throwable cause) {
    super(message, cause);
  }

}
