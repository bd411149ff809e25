package welvatec.client.modules.wall;

import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.common.modules.wall.enums.XWallPostingControlEnum;
import welvatec.common.modules.wall.infos.XWallInfo;

/**
 * Listener for the server events of XWallModule, delivered by the back channel: event {@code x} of
 * {@code XWallModule$Client} calls {@code notifyX} (or {@code x}) here with the decoded arguments.
 */
public interface XWallModuleClientEvents {

    void wallPostingControlChanged(XWallInfo wallInfo, XWallPostingControlEnum wallPostingControl);

    void notifyFollowedByUserAdded(XUserInfo userInfo);

    void notifyFollowedByUserRemoved(XUserInfo userInfo);

    void notifyFollowingUserAdded(XUserInfo userInfo);

    void notifyFollowingUserRemoved(XUserInfo userInfo);
}
