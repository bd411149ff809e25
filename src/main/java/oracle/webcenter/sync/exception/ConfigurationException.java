/*
 * Exception for a configuration problem. The four constructors only forward their message and
 * cause to SyncException.
 */
package oracle.webcenter.sync.exception;

public class ConfigurationException extends SyncException {

    private static final long serialVersionUID = 1L;

    public ConfigurationException() {
    }

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(Throwable cause) {
        super(cause);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
