package oracle.webcenter.sync.impl;

import oracle.webcenter.sync.exception.SyncException;

/**
 * Server or client-library failure that no more specific exception describes.
 */
public class SyncContentSpiException extends SyncException {

    private static final long serialVersionUID = 1L;

    public SyncContentSpiException() {
    }

    public SyncContentSpiException(String message) {
        super(message);
    }

    public SyncContentSpiException(String message, Throwable cause) {
        super(message, cause);
    }
}
