package oracle.webcenter.sync.data;

/**
 * A notification-server connection: its id, the link to poll for results and how long to wait
 * before the first poll (seconds).
 */
public class NotificationConnection extends SyncDTO {
    private static final long serialVersionUID = 1L;

    private final String connectionId;
    private final String pollResultLink;
    private final int waitTimeBeforePolling;

    public NotificationConnection(String connectionId, String pollResultLink, int waitTimeBeforePolling) {
        this.connectionId = connectionId;
        this.pollResultLink = pollResultLink;
        this.waitTimeBeforePolling = waitTimeBeforePolling;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public String getPollResultLink() {
        return pollResultLink;
    }

    public int getWaitTimeBeforePolling() {
        return waitTimeBeforePolling;
    }
}
