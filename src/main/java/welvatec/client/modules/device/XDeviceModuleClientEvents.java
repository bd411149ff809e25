package welvatec.client.modules.device;

import java.util.List;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.device.infos.XDeviceConversationNotificationSettingInfo;
import welvatec.common.modules.device.infos.XDeviceInfo;

/**
 * Listener for the server events of XDeviceModule, delivered by the back channel: event {@code x} of
 * {@code XDeviceModule$Client} calls {@code notifyX} (or {@code x}) here with the decoded arguments.
 */
public interface XDeviceModuleClientEvents {

    void notifyConversationDeviceUpdated(XConversationInfo conversation, XDeviceInfo device, List<XDeviceConversationNotificationSettingInfo> settings);

    void notifyConversationDeviceRemoved(XConversationInfo conversation, XDeviceInfo device);

    void notifyDeviceCreated(XDeviceInfo device);

    void notifyDeviceRemoved(XDeviceInfo device);

    void notifyDeviceUpdated(XDeviceInfo device);
}
