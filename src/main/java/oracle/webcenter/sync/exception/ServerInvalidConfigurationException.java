/*
 * Extends SyncException with an optional map of feature names to the levels needed. Only the
 * two-argument message-and-map constructor fills the map, and getInvalidFeatures replaces a
 * missing map with an empty one so callers can iterate without a null check.
 */
package oracle.webcenter.sync.exception;

import java.util.Collections;
import java.util.Map;

public class ServerInvalidConfigurationException extends SyncException {

    private static final long serialVersionUID = 1L;

    public ServerInvalidConfigurationException() {
    }

    public ServerInvalidConfigurationException(String message) {
        super(message);
    }

    public ServerInvalidConfigurationException(Throwable cause) {
        super(cause);
    }

    public ServerInvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Stays null when any constructor other than the message-and-map one is used, and the map
     * constructor also stores a null argument as null.
     */
    private Map<String, ?> invalidFeatures;

    /**
     * @param invalidFeatures feature name to the level the server would need; shown when login
     *                        rejects the server.
     */
    public ServerInvalidConfigurationException(String message, Map<String, ?> invalidFeatures) {
        super(message);
        // The map is kept by reference, so later changes made by the caller show through
        // getInvalidFeatures.
        this.invalidFeatures = invalidFeatures;
    }

    public Map<String, ?> getInvalidFeatures() {
        // Collections.emptyMap is immutable, so adding to the result throws
        // UnsupportedOperationException when no map was supplied.
        return invalidFeatures != null ? invalidFeatures : Collections.<String, Object>emptyMap();
    }
}
