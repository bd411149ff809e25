/*
 * Says why an OAuth token could not be parsed, through a Reason. The message-and-cause constructor
 * passes only the cause up, so getMessage() is null and getReason() is null.
 */
package oracle.webcenter.sync.exception;

public class OAuthTokenParseException extends SyncException {

  public enum Reason {
    PAYLOAD_START_MISSING, JSON_EXCEPTION, SCOPE_MISSING
  }

  private static final long serialVersionUID = 1L;
  private final Reason reason;

  public OAuthTokenParseException(Reason reason) {
    this.reason = reason;
  }

  public OAuthTokenParseException(Reason reason, Throwable t) {
    super(t);
    this.reason = reason;
  }

  public OAuthTokenParseException(String format, Throwable t) {
    super(t);
    this.reason = null;
  }

  public Reason getReason() {
    return reason;
  }
}
