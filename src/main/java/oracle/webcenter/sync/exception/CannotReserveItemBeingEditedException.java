/*
 * ReservationException subtype with no added state; both constructors pass their arguments
 * straight to the parent.
 */
package oracle.webcenter.sync.exception;

public class CannotReserveItemBeingEditedException extends ReservationException {

    private static final long serialVersionUID = 1L;

    public CannotReserveItemBeingEditedException() {
    }

    public CannotReserveItemBeingEditedException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
