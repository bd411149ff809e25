package oracle.webcenter.sync.client;

/**
 * Per-device change log of synchronised items; served by the device manager, which also records
 * the change-log sequence of each sync point.
 */
public interface ChangeLogService {
}
