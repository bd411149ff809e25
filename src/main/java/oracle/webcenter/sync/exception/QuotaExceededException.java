package oracle.webcenter.sync.exception;

/**
 * This exception is used when user's quota is exceeded. Message contains used quota and user's quota.
 */
public class QuotaExceededException extends SyncException {

  private static final long serialVersionUID = 1L;

  /**
   * Constructs an instance of <code>QuotaExceededException</code>.
   */
  public QuotaExceededException() {
    super();
  }

  /**
   * Constructs an instance of <code>QuotaExceededException</code> with the specified detail message.
   * 
   * @param msg
   *          the message identifier.
   * @param t
   *          cause
   */
  public QuotaExceededException(String msg, Throwable t) {
    super(msg, t);
  }

  /**
   * Constructs an instance of <code>QuotaExceededException</code> with the specified detail cause as a
   * <code>Exception</code>.
   * 
   * @param cause
   *          the detail cause of this exception.
   */
  public QuotaExceededException(Exception cause) {
    super(cause);
  }

  /**
   * Get used quota
   * 
   * @return used quota, taken from the last message field.
   */
  public Long getQuotaUsed() {
    return getValue(-1);
  }

  /**
   * Get user's quota
   * 
   * @return user's quota, taken from the second to last message field.
   */
  public Long getQuota() {
    return getValue(-2);
  }

  /**
   * The offset counts back from the end of the comma-separated message. For "x,500,120", -2 gives
   * 500 and -1 gives 120. Returns null when the message is null, has too few fields, or the
   * field is not numeric; spaces around a field are ignored.
   */
  private Long getValue(int offset) {
    if (getMessage() == null) {
      return null;
    }
    String[] message = getMessage().split(",");
    int index = message.length + offset;
    try {
      return (index >= 0 && index < message.length) ? Long.parseLong(message[index].trim()) : null;
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
