package welvatec.core.exceptions;

/**
 * Checked exception; the message may be a MessageFormat pattern filled with the arguments.
 */
public class XException extends Exception {

    private static final long serialVersionUID = 1L;

    public XException(final String message) {
        super(message);
    }

    public XException(final String pattern, final Object... args) {
        super(XRuntimeException.format(pattern, args));
    }
}
