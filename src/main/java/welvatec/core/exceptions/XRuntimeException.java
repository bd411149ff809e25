package welvatec.core.exceptions;

import java.text.MessageFormat;

/**
 * Unchecked exception of the SDK; the message may be a MessageFormat pattern filled with the arguments.
 */
public class XRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public XRuntimeException(final String message) {
        super(message);
    }

    public XRuntimeException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public XRuntimeException(final String pattern, final Object... args) {
        super(format(pattern, args));
    }

    /**
     * @return whether this exception or one of its causes is an instance of the given class
     */
    public boolean isCause(final Class<? extends Throwable> type) {
        for (Throwable t = this; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (type.isInstance(t)) {
                return true;
            }
        }
        return false;
    }

    static String format(final String pattern, final Object... args) {
        if (args == null || args.length == 0) {
            return pattern;
        }
        try {
            return MessageFormat.format(pattern, args);
        } catch (IllegalArgumentException e) {
            // Text that is no valid pattern (e.g. braces from a response body) is kept as it is.
            return pattern;
        }
    }
}
