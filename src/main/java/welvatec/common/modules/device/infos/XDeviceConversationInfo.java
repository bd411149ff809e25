/*
 * Lists one device's notification settings for one conversation, in the same element type that
 * updateConversationDevice sends back.
 */
package welvatec.common.modules.device.infos;

import java.util.List;
import welvatec.core.info.XDTO;

/** DTO; ret XDeviceModule.getConversationDevice */
public class XDeviceConversationInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public List<XDeviceConversationNotificationSettingInfo> DeviceNotificationSettings;
}
