/*
 * A device as the server returns it: its XObjectID, which updateDevice and touchDevice take, plus
 * the token and physical-ID strings.
 */
package welvatec.common.modules.device.infos;

import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; ret XDeviceModule.createDevice, ret XDeviceModule.findDevice, event notifyConversationDeviceRemoved */
public class XDeviceInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XObjectID ID;
    public String DeviceToken;
    public String DevicePhysicalID;
}
