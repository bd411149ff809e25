/*
 * Configuration exception that carries a Reason code. Only the Reason constructor sets a specific
 * code, so the other constructors leave it as GENERAL.
 */
package oracle.webcenter.sync.exception;

public class AFConfigurationException extends SyncException {
    private static final long serialVersionUID = 1L;
    private Reason reason = Reason.GENERAL;

    public AFConfigurationException() {
    }

    public AFConfigurationException(String reason, Throwable cause) {
        super(reason, cause);
    }

    public AFConfigurationException(Reason reason) {
        super();
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }

    public enum Reason {
        APP_NAME_MISSING,
        APP_PAYLOAD_MISSING,
        ID_MISSING,
        BASE_URL_MISSING,
        GENERAL
    }
}
