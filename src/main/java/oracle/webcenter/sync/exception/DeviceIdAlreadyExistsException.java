/*
 * Exception for a device id that already exists. The constructors forward message and cause
 * unchanged to SyncException.
 */
package oracle.webcenter.sync.exception;

public class DeviceIdAlreadyExistsException extends SyncException {

    private static final long serialVersionUID = 1L;

    public DeviceIdAlreadyExistsException() {
    }

    public DeviceIdAlreadyExistsException(String message) {
        super(message);
    }

    public DeviceIdAlreadyExistsException(Throwable cause) {
        super(cause);
    }

    public DeviceIdAlreadyExistsException(String message, Throwable cause) {
        super(message, cause);
    }
}
