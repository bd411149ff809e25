package welvatec.client.modules.connect;

import welvatec.common.modules.user.infos.XUserInfo;

/**
 * Listener for the server events of XConnectModule, delivered by the back channel: event {@code x} of
 * {@code XConnectModule$Client} calls {@code notifyX} (or {@code x}) here with the decoded arguments.
 */
public interface XConnectModuleClientEvents {

    void notifyUserLoggedOut(XUserInfo user);
}
