package welvatec.client.modules.chat;

import java.util.List;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.core.id.XObjectID;

/**
 * Listener for the server events of XChatModule, delivered by the back channel: event {@code x} of
 * {@code XChatModule$Client} calls {@code notifyX} (or {@code x}) here with the decoded arguments.
 */
public interface XChatModuleClientEvents {

    void notifyChatUpdated(XChatInfo chat);

    void notifyChatsAllUnread(XObjectID objectID, int unreadCount);

    void notifyChatsAllRead(XObjectID objectID, int unreadCount);

    void notifyChatsUnread(XObjectID objectID, List<Integer> indexes);

    void notifyChatsRead(XObjectID objectID, List<Integer> indexes);

    void notifyConversationsAllRead();

    void notifyChatDeleted(XChatInfo chat);

    void notifyTyping(XObjectID userID, XObjectID conversationID);

    void notifyChatForked(XChatInfo chat);

    void notifyLastChatChanged(XConversationInfo conversation);

    void notifyChatCreated(XChatInfo chat);
}
