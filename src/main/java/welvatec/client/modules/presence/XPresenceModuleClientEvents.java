package welvatec.client.modules.presence;

import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.id.XObjectID;

/**
 * Listener for the server events of XPresenceModule, delivered by the back channel: event {@code x} of
 * {@code XPresenceModule$Client} calls {@code notifyX} (or {@code x}) here with the decoded arguments.
 */
public interface XPresenceModuleClientEvents {

    void notifyActive(XObjectID userId);

    void notifyIdle(XObjectID userId);

    void notifyLocationChanged(XUserInfo userInfo);
}
