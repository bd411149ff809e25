/*
 * InvalidRequestException subtype whose getQuota reads the quota value from the exception message.
 */
package oracle.webcenter.sync.exception;

public class ChunkQuotaExceededException extends InvalidRequestException {

    private static final long serialVersionUID = 1L;

    public ChunkQuotaExceededException() {
    }

    public ChunkQuotaExceededException(Throwable cause) {
        super(cause);
    }

    public ChunkQuotaExceededException(String reason, Throwable cause) {
        super(reason, cause);
    }

    public Long getQuota() {
        String msg = getMessage();
        if (msg == null) {
            return null;
        }
        // Takes the last comma-separated token and trims it, so "limit reached, 1048576" gives
        // 1048576; a message with no comma is parsed whole, and a null message or a non-numeric
        // token gives null.
        String[] tokens = msg.split(",");
        int index = tokens.length - 1;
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
