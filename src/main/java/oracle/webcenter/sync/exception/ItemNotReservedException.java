/*
 * Carries no data of its own and only passes its message and cause to ReservationException, so a
 * catch block for ReservationException also receives it.
 */
package oracle.webcenter.sync.exception;

public class ItemNotReservedException extends ReservationException {

    private static final long serialVersionUID = 1L;

    public ItemNotReservedException() {
    }

    public ItemNotReservedException(String message) {
        super(message);
    }

    public ItemNotReservedException(Throwable cause) {
        super(cause);
    }

    public ItemNotReservedException(String message, Throwable cause) {
        super(message, cause);
    }
}
