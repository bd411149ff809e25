package oracle.webcenter.sync.exception;

import java.text.MessageFormat;

import oracle.webcenter.sync.client.ExceptionListener;
import oracle.webcenter.sync.client.SyncClient;

/**
 * Factory that creates SyncException(s).
 */
public final class SyncExceptionFactory {

  private ExceptionListener exceptionListener = null;
  private final SyncClient syncClient;

  public SyncExceptionFactory(SyncClient syncClient) {
    this.syncClient = syncClient;
  }

  /**
   * Register a ExceptionListener which is informed each time an exception is created by this factory 
   * @param exceptionListener - the listener to register
   */
  public void setExceptionListener(ExceptionListener exceptionListener) {
    this.exceptionListener = exceptionListener;
  }

  /**
   * Inform the ExceptionListener (if available) about the exception
   * @param throwable - the exception
   */
  public void notifyExceptionListener(Exception throwable) {
    // Reads the field once, so a concurrent reset to null cannot strike between the check and the
    // call.
    ExceptionListener localListener = exceptionListener;
    if (localListener != null) {
      localListener.notifyException(syncClient, throwable);
    }
  }

  public final <T extends SyncException> T createException(Class<T> cls, String pattern, Object... args) {
    return createException(cls, null, pattern, args);
  }

  /**
   * cls needs a public (String, Throwable) constructor. Any failure here, including one thrown by
   * the listener, surfaces as a RuntimeException.
   */
  public <T extends SyncException> T createException(Class<T> cls, Throwable cause, String pattern, Object... args) {
    final Class<?>[] constructorArgs = new Class<?>[] {String.class, Throwable.class};

    try {
      final String msg = getMessage(cause, pattern, args);
      final T e = cls.getConstructor(constructorArgs).newInstance(msg, cause);
      e.setMessageArgs(args);
      if (syncClient != null) {
        // If the server is not initialized, the exception is still returned, just without
        // ServerInfo.
        try {
          e.setServerInfo(syncClient.getServerInfo());
        } catch (ServerNotInitializedException ex) {
        }
      }
      notifyExceptionListener(e);
      return e;
    } catch (Exception e) {
      // We should really not end here
      throw new RuntimeException(e);
    }
  }

  /**
   * Example: pattern "Used {0}" with args [5] gives "Used 5". Without args the pattern is returned
   * unformatted, braces and quotes included.
   */
  public static String getMessage(Throwable cause, String pattern, Object... args) {

    if (pattern == null) {
      // If no message is defined, set the cause message as message
      return (cause != null) ? cause.getMessage() : null;
    }

    if (args != null && args.length > 0) {
      // Format pattern with arguments
      return new MessageFormat(pattern).format(args);
    }

    return pattern;
  }
}
