package oracle.webcenter.sync.exception;

import oracle.webcenter.sync.data.ServerInfo;

/**
 * Thrown if the server should create a resource with name which already exists
 */
public class ResourceAlreadyExistsException extends SyncException {

  private static final long serialVersionUID = 1L;
  
  /**
   * Constructs an instance of <code>ResourceAlreadyExistsException</code>.
   */
  public ResourceAlreadyExistsException() {
    super();
  }

  /**
   * Constructs an instance of <code>ResourceAlreadyExistsException</code> with the specified detail message.
   *
   * @param msg the message identifier.
   * @param t   cause
   */
  public ResourceAlreadyExistsException(String msg, Throwable t) {
    super(msg, t);
  }
  
  /**
   * Return the resource id which is stored in the message. Available in Server version 3.8 and latter clients
   * 
   * @return the resource id or null
   */
  public String getResourceId() {
    // An older server version and a missing ServerInfo are treated alike: both give null.
    if (!providesResourceId(getServerInfo())) {
      return null;
    }
    
    String message    = getMessage();
    // The ID is the last slash segment of the last comma field, so "x,folder/ABC" yields "ABC".
    String messageEnd = getLast(message, ",");
    if (messageEnd != null) {
      return getLast(messageEnd, "/");
    }
    
    return null;
  }
  
  /**
   * Indicates that the server is able to detect and return the resource ID. This is available in clients supporting a
   * server greater or equal 3.8
   *
   * @param serverInfo contains the server version
   * @return true, if the server version is greater equal 3.8 otherwise false 
   */
  public static boolean providesResourceId(ServerInfo serverInfo) {
    if (serverInfo == null) {
      return false;
    }
    
    oracle.webcenter.sync.data.ClientVersion version = serverInfo.getPreferredClientVersion();
    return version != null && version.compareTo(ServerInfo.SERVER_VERSION_3_8) >= 0;
  }
  
  /**
   * The delimiter is a regular expression. split drops trailing empty fields, and input made only
   * of delimiters gives null.
   */
  private String getLast(String value, String delimeter) {
    String[] values = value.split(delimeter);
    return (values.length > 0) ? values[values.length-1] : null;
  }
}
