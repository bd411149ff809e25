package oracle.webcenter.sync.exception;

import oracle.webcenter.sync.data.ServerInfo;

/**
 * Parent class for sync exceptions.
 */

public class SyncException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  private Object[] messageArguments  = null;
  private ServerInfo serverInfo      = null;
  /**
   * Final, so the message is set once by a constructor and returned unchanged by getMessage().
   */
  private final String logMessage;

  public SyncException() {
    this.logMessage = null;
  }

  public SyncException(String msg) {
    this.logMessage = msg;
  } 

  /**
   * Constructs an instance of <code>SyncException</code> with the specified detail message and a cause
   * exception
   *
   * @param msg   the message identifier.
   * @param t     cause
   */
  public SyncException(String msg, Throwable t) {
    super(t);
    this.logMessage = msg;
  }
  
  public SyncException(Throwable t) {
    super(t);
    this.logMessage = null;
  }

  /**
   * Get the logMessage of the exception. This message is used for logging.
   */
  @Override
  public String getMessage() {
    // Returns only the constructor message, never the cause's text. The Throwable-only constructor
    // therefore yields null.
    return this.logMessage;
  }

  /**
   * Get the exception message in a localized way. Returns the same message as getMessage().
   */
  @Override
  public String getLocalizedMessage() {
    return getMessage();
  }

  /**
   * This is called by the Factory before throwing the exception.
   * @param messageArguments
   *      This can be null
   */
  public void setMessageArgs(Object[] messageArguments) {
    this.messageArguments = messageArguments;
  }
  
  public Object[] getMessageArguments() {
    return this.messageArguments;
  }

  /**
   * SyncExceptionFactory fills this in when the client's server info is available; otherwise it
   * stays null.
   */
  public void setServerInfo(ServerInfo serverInfo) {
    this.serverInfo = serverInfo;
  }
  
  public ServerInfo getServerInfo() {
    return this.serverInfo;
  }
  
}
