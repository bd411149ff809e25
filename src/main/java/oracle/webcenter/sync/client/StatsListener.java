package oracle.webcenter.sync.client;

/**
 * Told when a server request completes: its name, duration, start and end (ms) and a count.
 */
public interface StatsListener {
    void onRequestComplete(String requestId, long duration, long started, long responded, int count);
}
