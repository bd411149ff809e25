/*
 * Pairs one XNotificationGroup with a status for a device in one conversation.
 */
package welvatec.common.modules.device.infos;

import welvatec.common.modules.notification.enums.XNotificationGroup;
import welvatec.core.info.XDTO;

/** DTO; arg XDeviceModule.updateConversationDevice, event notifyConversationDeviceUpdated */
public class XDeviceConversationNotificationSettingInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XNotificationGroup DeviceNotificationSetting;
    /**
     * Boxed Boolean, so a setting may carry null as well as true or false.
     */
    public Boolean DeviceNotificationStatus;
}
