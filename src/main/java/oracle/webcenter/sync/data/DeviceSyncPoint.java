package oracle.webcenter.sync.data;

/**
 * An item a device keeps in sync, with the change-log sequence the device last saw for it.
 */
public class DeviceSyncPoint extends SyncDTO {
    private static final long serialVersionUID = 1L;

    private final String deviceId;
    private final String itemId;
    private Long lastChangeLogSequence;

    public DeviceSyncPoint(String deviceId, String itemId) {
        this.deviceId = deviceId;
        this.itemId = itemId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getItemId() {
        return itemId;
    }

    public Long getLastChangeLogSequence() {
        return lastChangeLogSequence;
    }

    public void setLastChangeLogSequence(Long lastChangeLogSequence) {
        this.lastChangeLogSequence = lastChangeLogSequence;
    }
}
