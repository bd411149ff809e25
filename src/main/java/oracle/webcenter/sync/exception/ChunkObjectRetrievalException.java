/*
 * Unlike the chunk request exceptions, this one extends SyncException directly; its constructors
 * forward the cause, or the message and cause, unchanged.
 */
package oracle.webcenter.sync.exception;

public class ChunkObjectRetrievalException extends SyncException {

    private static final long serialVersionUID = 1L;

    public ChunkObjectRetrievalException() {
    }

    public ChunkObjectRetrievalException(Throwable cause) {
        super(cause);
    }

    public ChunkObjectRetrievalException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
