/*
 * Implements both the device and the change-log service interfaces on one object, covering device
 * registration, lookup and removal as well as per-device sync points. Each method sends one
 * request, and the reply is turned into a Device by toDevice or into a DeviceSyncPoint by
 * toSyncPoint. Both converters fall back to the id the caller asked for when the reply leaves the
 * field blank. Every IdcClientException goes through the exception mapper with an error code
 * specific to the operation, and listing wraps all the points into a single-page
 * DeviceSyncPointList.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.ChangeLogService;
import oracle.webcenter.sync.client.DeviceService;
import oracle.webcenter.sync.data.Device;
import oracle.webcenter.sync.data.DeviceSyncPoint;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.PaginatedList;

import org.apache.commons.lang3.StringUtils;

/**
 * Device registration and the device's sync points. Calls: SYNC_REGISTER_DEVICE,
 * SYNC_GET_DEVICE_INFO, SYNC_DELETE_DEVICE (dDeviceGUID, dDeviceName, dDeviceType, dRefreshToken;
 * device fields come back in LocalData, owner in dUser) and SYNC_ADD/DELETE/GET_DEVICE_SYNC_POINT,
 * SYNC_LIST_DEVICE_SYNC_POINTS (dDeviceGUID, item; rows of result set DeviceSyncPoints: item,
 * dChangeLogSequence). Server errors map as usual, e.g. csSyncDeviceDoesNotExist to
 * DeviceNotFoundException and a missing sync point to ResourceNotFoundException.
 */
public class DeviceManagerImpl extends BaseService implements DeviceService, ChangeLogService {

    /**
     * This result set name is shared by the single-point lookup and the listing.
     */
    static final String DEVICE_SYNC_POINTS = "DeviceSyncPoints";

    public DeviceManagerImpl(SyncClientImpl syncClient) {
        super(syncClient);
    }

    @Override
    public Device registerDevice(Device device) {
        try {
            IdcRequestBuilder request = idcPOST("SYNC_REGISTER_DEVICE");
            request.param("dDeviceGUID", device.getId());
            // The name and refresh token are optional and left out of the request when null, while
            // the device id and type are passed on every call.
            if (device.getName() != null) {
                request.param("dDeviceName", device.getName());
            }
            request.param("dDeviceType", device.getDeviceType());
            if (device.getRefreshToken() != null) {
                request.param("dRefreshToken", new String(device.getRefreshToken()));
            }
            // The requested id is passed along so the returned device keeps it when the reply has
            // no dDeviceGUID.
            return toDevice(request.executeSimple().getLocalData(), device.getId());
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException(SyncServerErrors.REGISTER_DEVICE_ERROR, e);
        }
    }

    @Override
    public Device getDeviceInfo(String deviceId) {
        try {
            IdcRequestBuilder request = idcGET("SYNC_GET_DEVICE_INFO");
            request.param("dDeviceGUID", deviceId);
            return toDevice(request.executeSimple().getLocalData(), deviceId);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException(SyncServerErrors.GET_DEVICE_ERROR, e);
        }
    }

    @Override
    public void unregister(String deviceId) {
        try {
            idcPOST("SYNC_DELETE_DEVICE").param("dDeviceGUID", deviceId).executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException(SyncServerErrors.DELETE_DEVICE_ERROR, e);
        }
    }

    @Override
    public void addDeviceSyncPoint(String deviceId, Item item) {
        try {
            // Only the item's id is read and sent; no other field of the Item is used.
            idcPOST("SYNC_ADD_DEVICE_SYNC_POINT").param("dDeviceGUID", deviceId).param("item", item.getId()).executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException(SyncServerErrors.DEVICE_ADD_SUBSCRIPTION_ERROR, e);
        }
    }

    @Override
    public void deleteDeviceSyncPoint(DeviceSyncPoint syncPoint) {
        try {
            // Both ids are taken from the sync point itself, so a point returned by
            // getDeviceSyncPoint or listDeviceSyncPoints can be passed straight back.
            idcPOST("SYNC_DELETE_DEVICE_SYNC_POINT").param("dDeviceGUID", syncPoint.getDeviceId())
                    .param("item", syncPoint.getItemId()).executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException(SyncServerErrors.DEVICE_DELETE_SUBSCRIPTION_ERROR, e);
        }
    }

    /**
     * Removes every sync point of the device (SelectionMethod=All).
     */
    @Override
    public void deleteDeviceSyncPoints(String deviceId) {
        try {
            // This uses the same service as deleteDeviceSyncPoint, but sends SelectionMethod=All
            // in place of an item parameter.
            idcPOST("SYNC_DELETE_DEVICE_SYNC_POINT").param("dDeviceGUID", deviceId).param("SelectionMethod", "All").executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException(SyncServerErrors.DEVICE_DELETE_SUBSCRIPTION_ERROR, e);
        }
    }

    @Override
    public DeviceSyncPoint getDeviceSyncPoint(String deviceId, String itemId) {
        try {
            DataBinder binder = idcGET("SYNC_GET_DEVICE_SYNC_POINT").param("dDeviceGUID", deviceId).param("item", itemId).executeSimple();
            List<DataObject> rows = IdcUtils.getResultSetRows(binder, DEVICE_SYNC_POINTS);
            // The point may arrive as a DeviceSyncPoints row or, when that set has no rows, in
            // LocalData; only the first row is used. For example, an empty set with
            // dChangeLogSequence=17 in LocalData gives a point with sequence 17.
            return toSyncPoint(deviceId, rows.isEmpty() ? binder.getLocalData() : rows.get(0), itemId);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException(SyncServerErrors.DEVICE_GET_SUBSCRIPTION_ERROR, e);
        }
    }

    @Override
    public PaginatedList<DeviceSyncPoint> listDeviceSyncPoints(String deviceId) {
        try {
            DataBinder binder = idcGET("SYNC_LIST_DEVICE_SYNC_POINTS").param("dDeviceGUID", deviceId).executeSimple();
            List<DeviceSyncPoint> syncPoints = new ArrayList<>();
            for (DataObject row : IdcUtils.getResultSetRows(binder, DEVICE_SYNC_POINTS)) {
                // Passing null as the fallback means a row without an item field yields a point
                // whose item id is null.
                syncPoints.add(toSyncPoint(deviceId, row, null));
            }
            // The whole result is returned as one page; no pagination parameters are sent.
            return new DeviceSyncPointList(syncPoints);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException(SyncServerErrors.DEVICE_LIST_SUBSCRIPTIONS_ERROR, e);
        }
    }

    private Device toDevice(DataObject data, String requestedId) {
        Device device = new Device();
        // The source links the device back to the client that produced it.
        device.setSource(syncClient);
        // defaultIfBlank also replaces an empty or whitespace-only dDeviceGUID with the requested
        // id.
        device.setId(StringUtils.defaultIfBlank(data.get("dDeviceGUID"), requestedId));
        device.setName(data.get("dDeviceName"));
        device.setDeviceType(data.get("dDeviceType"));
        device.setOwnedBy(data.get("dUser"));
        return device;
    }

    private static DeviceSyncPoint toSyncPoint(String deviceId, DataObject data, String itemId) {
        DeviceSyncPoint syncPoint = new DeviceSyncPoint(deviceId, StringUtils.defaultIfBlank(data.get("item"), itemId));
        // stripToNull turns an absent, empty or blank sequence into null, so no parse is
        // attempted. A padded value such as " 42 " becomes 42, while non-numeric text makes
        // Long.valueOf throw NumberFormatException, which the callers' IdcClientException catch
        // blocks do not map.
        String sequence = StringUtils.stripToNull(data.get("dChangeLogSequence"));
        syncPoint.setLastChangeLogSequence(sequence != null ? Long.valueOf(sequence) : null);
        return syncPoint;
    }

    /** All sync points of a device, in one page. */
    static final class DeviceSyncPointList extends PaginatedList<DeviceSyncPoint> {
        private static final long serialVersionUID = 1L;
        /**
         * This is the list that getItems returns; the superclass constructor receives only the
         * offset and the size.
         */
        private List<DeviceSyncPoint> syncPoints;

        DeviceSyncPointList(List<DeviceSyncPoint> syncPoints) {
            // Offset 0, with limit and total both set to the list size, so three points give (0,
            // 3, 3).
            super(0, syncPoints.size(), syncPoints.size());
            this.syncPoints = syncPoints;
        }

        @Override
        public List<DeviceSyncPoint> getItems() {
            return syncPoints;
        }

        @Override
        public void setItems(List<DeviceSyncPoint> items) {
            // Replacing the list leaves the offset, limit and total from construction unchanged.
            this.syncPoints = nullToEmpty(items);
        }
    }
}
