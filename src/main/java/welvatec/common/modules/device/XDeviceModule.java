/*
 * Declares the remote device calls: look up, create, update and touch a device, and read or write
 * its notification settings for one conversation. Each Server method has no body; per the class
 * comment, a call goes to the server under its module and method name, so renaming a method
 * changes the call the server receives. Device records come back as XDeviceInfo, whose ID is the
 * XObjectID type that the other device methods take.
 */
package welvatec.common.modules.device;

import java.util.List;
import welvatec.common.modules.device.infos.XDeviceConversationInfo;
import welvatec.common.modules.device.infos.XDeviceConversationNotificationSettingInfo;
import welvatec.common.modules.device.infos.XDeviceCreateInfo;
import welvatec.common.modules.device.infos.XDeviceInfo;
import welvatec.common.modules.device.infos.XDeviceUpdateInfo;
import welvatec.core.api.XAPIInterface;
import welvatec.core.id.XObjectID;

/**
 * The XDeviceModule remote module: calls on {@link Server} go to the server as {"module":"XDeviceModule","method":...}.
 */
public final class XDeviceModule {

    /**
     * Private so the class cannot be instantiated; it only namespaces the Server interface.
     */
    private XDeviceModule() {
    }

    /** Server methods, called through {@code XAPI.call(XDeviceModule.Server.class)} or batched with {@code XAPIPackage.stuff}. */
    public interface Server extends XAPIInterface.Server {

        /**
         * The only lookup here that takes the device ID as a String, unlike the XObjectID the
         * other methods take.
         */
        XDeviceInfo findDevice(String deviceID);

        XDeviceInfo createDevice(XObjectID userID, XDeviceCreateInfo newDevice);

        XDeviceInfo updateDevice(XObjectID deviceID, XDeviceUpdateInfo update);

        /**
         * Returns the settings list in the same element type that updateConversationDevice
         * accepts, so a caller can read it, change it and send it back.
         */
        XDeviceConversationInfo getConversationDevice(XObjectID conversationID, XObjectID deviceID);

        void touchDevice(XObjectID deviceID);

        void updateConversationDevice(XObjectID conversationID, XObjectID deviceId, List<XDeviceConversationNotificationSettingInfo> notificationSettingInfoList);
    }
}
