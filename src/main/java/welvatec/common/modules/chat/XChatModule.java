/*
 * Declares the chat calls the client sends to the server: fetching one chat or a run of chats,
 * creating, editing and removing chats, and tracking read state. getLastChats starts from a
 * conversation, while getPreviousChats and getNextChats take the oldest or newest chat ID already
 * held. A client can therefore extend a loaded window in either direction. Read state is set per
 * conversation and addressed by integer ordinals.
 */
package welvatec.common.modules.chat;

import java.util.List;
import welvatec.common.modules.chat.infos.XChatCreateInfo;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.chat.infos.XChatReadInfo;
import welvatec.common.modules.chat.infos.XChatTypeInfo;
import welvatec.common.modules.properties.infos.XPropertyInfo;
import welvatec.core.api.XAPIInterface;
import welvatec.core.id.XObjectID;

/**
 * The XChatModule remote module: calls on {@link Server} go to the server as {"module":"XChatModule","method":...}.
 */
public final class XChatModule {

    /**
     * Private and empty, so the class is never instantiated and only groups the Server interface.
     */
    private XChatModule() {
    }

    /** Server methods, called through {@code XAPI.call(XChatModule.Server.class)} or batched with {@code XAPIPackage.stuff}. */
    public interface Server extends XAPIInterface.Server {

        XChatInfo getChat(XObjectID chatID);

        XObjectID createChatFromInfo(XChatCreateInfo createInfo);

        XChatInfo editChat(XObjectID chatID, String text, List<XPropertyInfo> properties);

        /**
         * Anchored on one chat ID with a count, unlike the conversation-based getLastChats.
         */
        List<XChatInfo> getAroundChats(XObjectID chatID, int count);

        List<XChatInfo> getLastChats(XObjectID conversationID, int limit);

        List<XChatInfo> getPreviousChats(XObjectID oldestChatId, int limit);

        List<XChatInfo> getNextChats(XObjectID newestChatId, int limit);

        List<XChatTypeInfo> getChatTypes();

        XChatReadInfo getChatsRead(XObjectID conversationID);

        /**
         * Takes a single ordinal, while markChatsRead and markChatsUnread take a list of them.
         */
        void markChatsAllRead(XObjectID conversationID, int ordinal);

        void markChatsRead(XObjectID conversationID, List<Integer> ordinals);

        void markChatsUnread(XObjectID conversationID, List<Integer> ordinals);

        void removeChat(XObjectID chatID);
    }
}
