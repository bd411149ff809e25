/*
 * Consists of four constructors forwarding message and cause to SyncException and nothing else, so
 * this failure is told apart from other sync errors only by class.
 */
package oracle.webcenter.sync.exception;

public class UploadInvalidConfigurationException extends SyncException {

    private static final long serialVersionUID = 1L;

    public UploadInvalidConfigurationException() {
    }

    public UploadInvalidConfigurationException(String message) {
        super(message);
    }

    public UploadInvalidConfigurationException(Throwable cause) {
        super(cause);
    }

    public UploadInvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
