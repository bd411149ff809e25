/*
 * Acts as the common parent for ItemNotReservedException and ReservedUserNotMatchedException, so
 * one catch clause handles every reservation failure; the constructors only forward message and
 * cause.
 */
package oracle.webcenter.sync.exception;

public class ReservationException extends SyncException {

    private static final long serialVersionUID = 1L;

    public ReservationException() {
    }

    public ReservationException(String message) {
        super(message);
    }

    public ReservationException(Throwable cause) {
        super(cause);
    }

    public ReservationException(String message, Throwable cause) {
        super(message, cause);
    }
}
