package welvatec.client.modules.user;

import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.common.modules.user.infos.XUserProfileInfo;

/**
 * Listener for the server events of XUserModule, delivered by the back channel: event {@code x} of
 * {@code XUserModule$Client} calls {@code notifyX} (or {@code x}) here with the decoded arguments.
 */
public interface XUserModuleClientEvents {

    void notifyUserUpdated(XUserInfo user);

    void notifyUserProfileUpdated(XUserInfo user, XUserProfileInfo userProfile);

    void notifyUserDeleted(XUserInfo user);
}
