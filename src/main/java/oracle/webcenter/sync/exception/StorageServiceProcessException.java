package oracle.webcenter.sync.exception;

public class StorageServiceProcessException extends InvalidRequestException {

  private static final long serialVersionUID = 1L;

  /**
   * Constructs an instance of <code>StorageServiceProcessException</code>.
   */
  public StorageServiceProcessException() {
  }

  /**
   * Constructs an instance of <code>StorageServiceProcessException</code> with the specified detail cause.
   */
  public StorageServiceProcessException(Throwable cause) {
    super(cause);
  }

  /**
   * Constructs an instance of <code>StorageServiceProcessException</code> with the specified detail message.
   *
   * @param msg the message identifier.
   * @param t   cause
   */
  public StorageServiceProcessException(String msg, Throwable t) {
    // SyncExceptionFactory.createException builds this type only through this public (String,
    // Throwable) constructor.
    super(msg, t);
  }
}
