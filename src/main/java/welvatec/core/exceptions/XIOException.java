package welvatec.core.exceptions;

import java.io.IOException;

/**
 * I/O failure while reading a server reply.
 */
public class XIOException extends IOException {

    private static final long serialVersionUID = 1L;

    public XIOException(final String message) {
        super(message);
    }
}
