package oracle.webcenter.sync.exception;

public class ResourceNotFoundException extends SyncException {

    private static final long serialVersionUID = 1L;

    public ResourceNotFoundException() {
    }

    public ResourceNotFoundException(String message) {
        super(message);
    }

    public ResourceNotFoundException(Throwable cause) {
        super(cause);
    }

    public ResourceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The id of the missing resource, taken from the message as ResourceAlreadyExistsException
     * does (last comma field, last slash segment); null when the server does not report it.
     */
    public String getResourceId() {
        if (!ResourceAlreadyExistsException.providesResourceId(getServerInfo()) || getMessage() == null) {
            return null;
        }
        String[] fields = getMessage().split(",");
        String[] segments = fields.length > 0 ? fields[fields.length - 1].split("/") : new String[0];
        return segments.length > 0 ? segments[segments.length - 1] : null;
    }
}
