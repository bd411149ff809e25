/*
 * Not-found exception for a device. As a ResourceNotFoundException subclass, it is caught by
 * not-found handlers; its constructors only forward their arguments.
 */
package oracle.webcenter.sync.exception;

public class DeviceNotFoundException extends ResourceNotFoundException {

    private static final long serialVersionUID = 1L;

    public DeviceNotFoundException() {
    }

    public DeviceNotFoundException(String message) {
        super(message);
    }

    public DeviceNotFoundException(Throwable cause) {
        super(cause);
    }

    public DeviceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
