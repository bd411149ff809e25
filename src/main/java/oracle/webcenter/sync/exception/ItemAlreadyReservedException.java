package oracle.webcenter.sync.exception;

public class ItemAlreadyReservedException extends ReservationException {

    private static final long serialVersionUID = 1L;

    public ItemAlreadyReservedException() {
    }

    public ItemAlreadyReservedException(String message) {
        super(message);
    }

    public ItemAlreadyReservedException(Throwable cause) {
        super(cause);
    }

    public ItemAlreadyReservedException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Full name of the user holding the reservation: message argument {0}, filled by the exception
     * mapper from the binder's fReservedByFullName.
     */
    public String getReservedByFullName() {
        Object[] args = getMessageArguments();
        return args != null && args.length > 0 && args[0] != null ? args[0].toString() : null;
    }
}
