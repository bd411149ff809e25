/*
 * Fields for registering a device through createDevice; the field set is exactly that of
 * XDeviceUpdateInfo, so a change to one class likely needs the same change in the other.
 */
package welvatec.common.modules.device.infos;

import java.util.List;
import welvatec.common.modules.device.enums.XDeviceType;
import welvatec.common.modules.notification.enums.XNotificationGroup;
import welvatec.core.info.XDTO;

/** DTO; arg XDeviceModule.createDevice */
public class XDeviceCreateInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public boolean DeviceEnabled;
    public String DeviceName;
    /**
     * Lists groups without a per-group status, unlike the per-conversation setting pairs.
     */
    public List<XNotificationGroup> DeviceNotificationSettings;
    public String DevicePhysicalID;
    public String DeviceToken;
    public XDeviceType DeviceType;
    public String DeviceAppBundleID;
}
