package welvatec.client.modules.followup;

import java.util.List;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.followup.infos.XFollowupInfo;
import welvatec.common.modules.followup.infos.XFollowupOpenedInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.id.XObjectID;

/**
 * Listener for the server events of XFollowupModule, delivered by the back channel: event {@code x} of
 * {@code XFollowupModule$Client} calls {@code notifyX} (or {@code x}) here with the decoded arguments.
 */
public interface XFollowupModuleClientEvents {

    void notifyFollowupsUpdated(XObjectID userID, XObjectID chatID, List<XObjectID> assignee, XObjectID assignerID);

    void notifyFollowupsOpened(XObjectID conversationID, XObjectID chatID, List<XObjectID> assignees, XObjectID assignerID, XFollowupOpenedInfo openedInfo);

    void notifyFollowupsOpened(XObjectID conversationID, XObjectID chatID, List<XObjectID> assignees, XObjectID assignerID);

    void notifyFollowupsClosed(XObjectID conversationID, XObjectID chatID, List<XObjectID> assignees, XObjectID assignerID);

    void notifyFollowupDeleted(XObjectID conversationID, XObjectID chatID);

    void notifyFollowupMarkedRead(XChatInfo chatInfo, XUserInfo userInfo, XFollowupInfo followupInfo);

    void notifyFollowupMarkedUnread(XChatInfo chatInfo, XUserInfo userInfo, XFollowupInfo followupInfo);
}
