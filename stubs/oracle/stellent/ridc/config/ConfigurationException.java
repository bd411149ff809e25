/* Stand-in for the content-server client library (not available here): client misconfiguration. */
package oracle.stellent.ridc.config;

import oracle.stellent.ridc.IdcClientException;

public class ConfigurationException extends IdcClientException {
    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
