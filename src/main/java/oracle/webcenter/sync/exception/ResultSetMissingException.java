package oracle.webcenter.sync.exception;

/**
 * Exception to indicate that a request didn't deliver a search result set.
 */
public class ResultSetMissingException extends InvalidRequestException {

  private static final long serialVersionUID = 1L;

  /**
   * Constructs an instance of <code>ResultSetMissingException</code>.
   */
  public ResultSetMissingException() {
    super();
  }

  /**
   * Constructs an instance of <code>ResultSetMissingException</code> with the specified cause.
   */
  public ResultSetMissingException(Throwable cause) {
    super(cause);
  }

  /**
   * Constructs an instance of <code>ResultSetMissingException</code> with the specified detail message.
   *
   * @param msg the message identifier.
   * @param t   cause
   */
  public ResultSetMissingException(String msg, Throwable t) {
    // SyncExceptionFactory.createException can only build subclasses that keep this public
    // (String, Throwable) constructor with these parameter types.
    super(msg, t);
  }
}
