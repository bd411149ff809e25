package oracle.webcenter.sync.exception;

/**
 * A direct SyncException subclass; data used and limit are read from its message.
 */
public class BillingOutboundOverLimitException extends SyncException {

    private static final long serialVersionUID = 1L;

    public BillingOutboundOverLimitException() {
    }

    public BillingOutboundOverLimitException(String reason, Throwable cause) {
        super(reason, cause);
    }

    public BillingOutboundOverLimitException(Exception e) {
        super(e);
    }

    /**
     * Get the current outbound data transfer value in the billing bucket.
     * 
     * @return the outbound data transfer value if found, null otherwise.
     */
    public Double getDataUsed() {
        return (Double)getValue(-2);
    }

    /**
     * Get the outbound data transfer limit value configured for the billing
     * bucket.
     * 
     * @return the limit value if found, null otherwise.
     */
    public Double getLimit() {
        return (Double)getValue(-1);
    }

    /**
     * The last two comma-separated tokens are data used and limit, e.g. "x,12.5,10" gives 12.5 and
     * 10.0.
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
            try {
                // Surrounding spaces are trimmed by the parser, so "x, 12.5, 10" gives the same
                // values.
                return Double.parseDouble(value);
            } catch (NumberFormatException e) {
                // A non-numeric token yields null, the same as a missing one.
                return null;
            }
        }
        return null;
    }
}
