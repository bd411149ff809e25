package oracle.webcenter.sync.client;

import oracle.webcenter.sync.data.Device;
import oracle.webcenter.sync.data.DeviceSyncPoint;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.PaginatedList;

/**
 * Registration of this device with the server and the items (sync points) it keeps in sync.
 */
public interface DeviceService {

    Device registerDevice(Device device);

    Device getDeviceInfo(String deviceId);

    void unregister(String deviceId);

    void addDeviceSyncPoint(String deviceId, Item item);

    void deleteDeviceSyncPoint(DeviceSyncPoint syncPoint);

    void deleteDeviceSyncPoints(String deviceId);

    DeviceSyncPoint getDeviceSyncPoint(String deviceId, String itemId);

    PaginatedList<DeviceSyncPoint> listDeviceSyncPoints(String deviceId);
}
