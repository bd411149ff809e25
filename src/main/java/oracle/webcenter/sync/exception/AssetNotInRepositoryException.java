/*
 * InvalidRequestException subtype with no added state; its constructors forward the cause, or the
 * message and cause, unchanged.
 */
package oracle.webcenter.sync.exception;

public class AssetNotInRepositoryException extends InvalidRequestException {

    private static final long serialVersionUID = 1L;

    public AssetNotInRepositoryException() {
    }

    public AssetNotInRepositoryException(Throwable cause) {
        super(cause);
    }

    public AssetNotInRepositoryException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
