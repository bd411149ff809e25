package oracle.webcenter.sync.exception;

public class MaxFileSizeExceededException extends SyncException {

    private static final long serialVersionUID = 1L;

    public MaxFileSizeExceededException() {
    }

    public MaxFileSizeExceededException(String message) {
        super(message);
    }

    public MaxFileSizeExceededException(Throwable cause) {
        super(cause);
    }

    public MaxFileSizeExceededException(String message, Throwable cause) {
        super(message, cause);
    }

    /** Size of the rejected file: message argument {0} (the first parameter of csMaxFileSizeExceeded); -1 if absent. */
    public long getFileSize() {
        return argument(0);
    }

    /** The maximum allowed size: message argument {1}; -1 if absent. */
    public long getMaxFileSize() {
        return argument(1);
    }

    private long argument(int index) {
        Object[] args = getMessageArguments();
        if (args == null || args.length <= index || args[index] == null) {
            return -1;
        }
        try {
            return Long.parseLong(args[index].toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
