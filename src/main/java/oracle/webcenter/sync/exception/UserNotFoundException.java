package oracle.webcenter.sync.exception;

public class UserNotFoundException extends SyncException {

  private static final long serialVersionUID = 1L;

  /**
   * Constructs an instance of <code>UserNotFoundException</code>.
   */
  public UserNotFoundException() {
    super();
  }

  /**   
   * @param msg
   *          the message
   * @param t
   *          the cause
   * @see oracle.webcenter.sync.exception.SyncException#SyncException(java.lang.String, java.lang.Throwable)
   */
  public UserNotFoundException(String msg, Throwable t) {
    super(msg, t);
  }
  
  /**
   * Returns the last comma-separated field of the message, so "a,b,jdoe" gives "jdoe". The message
   * must not be null.
   */
  public String getName(){
    String[] message = getMessage().split(",");
    final int nameIndex = message.length-1;
    return message[nameIndex];
  }
}
