package oracle.webcenter.sync.client;

/**
 * Told about every exception the client's exception factory creates.
 */
public interface ExceptionListener {
    void notifyException(SyncClient client, Exception exception);
}
