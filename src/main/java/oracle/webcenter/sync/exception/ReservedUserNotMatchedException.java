package oracle.webcenter.sync.exception;

public class ReservedUserNotMatchedException extends ReservationException {

    private static final long serialVersionUID = 1L;

    public ReservedUserNotMatchedException() {
    }

    public ReservedUserNotMatchedException(String message) {
        super(message);
    }

    public ReservedUserNotMatchedException(Throwable cause) {
        super(cause);
    }

    public ReservedUserNotMatchedException(String message, Throwable cause) {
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
