package welvatec.client.modules.hashtag;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.hashtag.infos.XHashTagEnterExitInfo;
import welvatec.common.modules.hashtag.infos.XHashTagInfo;
import welvatec.common.modules.user.infos.XUserInfo;

/**
 * Listener for the server events of XHashTagModule, delivered by the back channel: event {@code x} of
 * {@code XHashTagModule$Client} calls {@code notifyX} (or {@code x}) here with the decoded arguments.
 */
public interface XHashTagModuleClientEvents {

    void hashTagAdded(XHashTagInfo hashTagInfo, XChatInfo chatInfo);

    void hashTagRemoved(XHashTagInfo hashTagInfo, XChatInfo chatInfo);

    void hashTagUpdated(XHashTagInfo hashTagInfo);

    void hashTagFollowAdded(XHashTagInfo hashTagInfo, XUserInfo userInfo);

    void hashTagFollowRemoved(XHashTagInfo hashTagInfo, XUserInfo userInfo);

    void hashTagEntered(XHashTagEnterExitInfo hashTagEnterExitInfo);

    void hashTagExited(XHashTagEnterExitInfo hashTagEnterExitInfo);
}
