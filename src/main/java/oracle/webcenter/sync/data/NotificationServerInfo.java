package oracle.webcenter.sync.data;

/**
 * Whether the server has a notification server configured and whether it started.
 */
public class NotificationServerInfo extends SyncDTO {
    private static final long serialVersionUID = 1L;

    private final boolean configured;
    private final boolean initSuccess;

    public NotificationServerInfo(boolean configured, boolean initSuccess) {
        this.configured = configured;
        this.initSuccess = initSuccess;
    }

    public boolean isConfigured() {
        return configured;
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }
}
