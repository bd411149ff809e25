package oracle.webcenter.sync.exception;

/**
 * A direct SyncException subclass; the count and limit are read back out of its message.
 */
public class BillingFilesCountOverLimitException extends SyncException {

    private static final long serialVersionUID = 1L;

    public BillingFilesCountOverLimitException() {
    }

    public BillingFilesCountOverLimitException(String reason, Throwable cause) {
        super(reason, cause);
    }

    public BillingFilesCountOverLimitException(Exception e) {
        super(e);
    }

    /**
     * Get the current file count value in the billing bucket.
     * 
     * @return the file count value if found, null otherwise.
     */
    public Long getFileCount() {
        return (Long)getValue(-2);
    }

    /**
     * Get the file count limit value configured for the billing bucket.
     * 
     * @return the limit value if found, null otherwise.
     */
    public Long getLimit() {
        return (Long)getValue(-1);
    }

    /**
     * The message is read as comma-separated values whose last two tokens are the count and the
     * limit; offset counts back from the end. E.g. "x,120,100" gives count 120 and limit 100.
     */
    private Long getValue(int offset) {
        String msg = getMessage();
        if (msg == null) {
            return null;
        }
        String[] tokens = msg.split(",");
        int index = (tokens.length) + offset;
        // A message with no comma has no count, and its whole text is parsed as the limit.
        if (index >= 0 && index < tokens.length) {
            try {
                return Long.parseLong(tokens[index].trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
