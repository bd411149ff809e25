package oracle.webcenter.sync.exception;

/**
 * A direct SyncException subclass; storage used and limit are read from its message.
 */
public class BillingStorageOverLimitException extends SyncException {

    private static final long serialVersionUID = 1L;

    public BillingStorageOverLimitException() {
    }

    public BillingStorageOverLimitException(String reason, Throwable cause) {
        super(reason, cause);
    }

    public BillingStorageOverLimitException(Exception e) {
        super(e);
    }

    /**
     * Get the current storage value in the billing bucket.
     * 
     * @return the storage value if found, null otherwise.
     */
    public Double getStorageUsed() {
        return (Double)getValue(-2);
    }

    /**
     * Get the storage limit value configured for the billing bucket.
     * 
     * @return the limit value if found, null otherwise.
     */
    public Double getLimit() {
        return (Double)getValue(-1);
    }

    /**
     * The last two comma-separated tokens are storage used and limit, e.g. "x,2048.0,1024" gives
     * 2048.0 and 1024.0.
     */
    private Double getValue(int offset) {
        String msg = getMessage();
        if (msg == null) {
            return null;
        }
        String[] tokens = msg.split(",");
        int index = (tokens.length) + offset;
        if (index >= 0 && index < tokens.length) {
            String value = tokens[index];
            // Surrounding spaces are trimmed before parsing.
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException e) {
                // A non-numeric token yields null, the same as a missing one.
                return null;
            }
        }
        return null;
    }
}
