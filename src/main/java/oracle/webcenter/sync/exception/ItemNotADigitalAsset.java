/*
 * SyncException subtype with no added fields; it forwards the message and cause unchanged.
 */
package oracle.webcenter.sync.exception;

public class ItemNotADigitalAsset extends SyncException {

    private static final long serialVersionUID = 1L;

    public ItemNotADigitalAsset() {
    }

    public ItemNotADigitalAsset(String reason, Throwable cause) {
        super(reason, cause);
    }

}
