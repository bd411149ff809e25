/*
 * Handles chat events from the server for the CHAT channel. For most events it first updates the
 * local conversation store through ConversationProvider, and where needed the in-memory caches
 * from BaseCallback. It then relays the event to the registered activities through the
 * activity-stack proxy. Because the database step comes first, an activity that reads the provider
 * when notified sees the new state. A chat creation also fetches the full conversation from the
 * server, blocking until the reply, before it relays the chat.
 */
package com.oracle.ccs.mobile.android.bc;

import android.app.Application;
import android.content.ContentResolver;

import com.oracle.ccs.mobile.Conversation;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.contentprovider.conversation.ConversationProvider;
import com.oracle.ccs.mobile.android.conversation.cache.ChatEntitlementCache;

import java.util.List;
import java.util.logging.Level;

import welvatec.client.modules.chat.XChatModuleClientEvents;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.chat.infos.XChatTypeInfo;
import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.id.XObjectID;

final class ChatCallback extends    BaseCallback
        implements  XChatModuleClientEvents {

    /**
     * Shared by every ChatCallback instance and looked up by chat type to decide whether chats of
     * that type can be marked.
     */
    private static final ChatEntitlementCache   s_entitlementCache  =
            ChatEntitlementCache.instanceOf();

    /**
     *          Construct an instance of the {@link ChatCallback} with the {@link Application}.
     * @param   constructorContext
     *          The {@link Application} whose application context the callback uses.
     */
    public ChatCallback(final Application constructorContext) {
        super(constructorContext);
    }

    @Override
    @SuppressWarnings({ "deprecation" })
    public void notifyChatCreated(XChatInfo chat) {

        // A null chat is dropped with no cache, database or activity update.
        if (chat == null)
            return;

        // A missing entry (null) counts as not markable, as does an entry whose Markable flag is
        // false.
        XChatTypeInfo   entitledToChatType  = s_entitlementCache.get(chat.Type);
        boolean         allowedToMarkChats  = entitledToChatType != null    &&
                entitledToChatType.Markable == true;

        ContentResolver             contentResolver             = m_context.getContentResolver();
        final long                  conversationID              = chat.ConversationID   .toLong      ();
        final boolean               isConversationMuted         =
                s_conversationTypeCache.isMuted(chat.ConversationID);

        Welvatec.getUserId();

        // Stays -1 when there is no current user or the user has no wall id.
        long            ownWallID   = -1;
        XUserInfo       me          = Welvatec.getUser();

        if  (me                         != null &&
             me.WallID                  != null)

            ownWallID   = me.WallID     .toLong();

        long                    sourceID    = chat.CreatedByUserID          .toLong      ();
        // -1 stands for a chat not created on behalf of another user.
        final long              destID      = chat.CreatedOnBehalfOfUserID  != null ?
                chat.CreatedOnBehalfOfUserID.toLong(): -1;

        // First we must update the conversation linked.
        s_conversationCache.updateOrNew(conversationID, chat.ConversationName,
                ObjectType.findTypeById(chat.ConversationObjectType));

        // Once we've updated the conversation, let's update the chat in the DB.
        ConversationProvider.INSTANCE.updateConversationForNewChat
                (contentResolver, conversationID, chat);

        final ObjectType objectType =
                ObjectType.findTypeById(chat.ConversationObjectType);

        // Refresh the cached conversation from the server.
        try {
            // Blocks the calling thread until the server replies. Any failure is only logged and
            // the chat is still relayed below, so the earlier updateOrNew entry remains in the
            // cache.
            XConversationGetInfo conversationGetInfo =
                    Welvatec.getAPI().call(XConversationModule.Server.class)
                            .getConversation(XObjectID.valueOf(conversationID));
            Conversation convo  = new Conversation(conversationGetInfo);
            // The entry is stored under convo.getId(); when that equals conversationID, it
            // replaces the entry written by updateOrNew.
            s_conversationCache.put(convo.getId(), convo);

        } catch (Exception e) {
            s_logger.log(Level.SEVERE,   "Unable to fetch conversation with ID "
                    +                           conversationID,e);
        }

        // Once we've synchronized the chat with the DB, we should relay it to the Activity callbacks.
        getActivityStackProxy().onChatCreated  (chat);
    }

    @Override
    public void notifyChatUpdated(XChatInfo chat    ) {

        long conversationId = chat.ConversationID.toLong();

        // Get the ContentResolver
        ContentResolver contentResolver = m_context.getContentResolver();
        // A provider failure is only logged, so the activities are still told of the edit below.
        try {
            ConversationProvider.INSTANCE.updateConversationForEdittedChat
                            (contentResolver, conversationId, chat);
        } catch (Exception e) {
            s_logger.log(Level.SEVERE, "Unable to update a chat in an existing conversation in the database.", e);
        }

        getActivityStackProxy().onChatUpdated  (chat);
    }

    @Override
    public void notifyChatsAllUnread (  XObjectID objectID,
                                        int         unreadCount ) {

    }

    @Override
    public void notifyChatsAllRead  (       XObjectID  objectID,
                                     final int         unreadCount ) {

        // A null id is ignored. Otherwise the conversation's unread count is set to zero whatever
        // the unreadCount argument holds.
        if (objectID == null)
            return;

        // Get the containing conversation
        long conversationId = objectID.toLong();

        // Get the ContentResolver
        ContentResolver contentResolver = m_context.getContentResolver();
        try {
            ConversationProvider.INSTANCE.updateConversationUnreadCount(contentResolver, conversationId, 0);
        } catch (Exception e) {
            s_logger.log(Level.SEVERE, "Unable to mark all chats read in an existing conversation in the database.", e);
        }

        // Relayed even when the database update above failed, since that exception is caught and
        // logged.
        getActivityStackProxy().onAllChatsMarkedRead    (objectID   );
    }

    @Override
    public void notifyChatsUnread   (  XObjectID     objectID,
                                       List<Integer> indexes ) {
        // As the read indexes, the unread ones go to activities only, one by one.
        for (Integer index : indexes)
            getActivityStackProxy().onChatUnread(objectID, index);
    }

    @Override
    public void notifyChatsRead     (       XObjectID         objectID,
                                            List<Integer>  indexes    ) {
        // The whole index list goes to the activities in one call, and the database is not touched
        // for read events.
        getActivityStackProxy().onChatsRead
                (objectID,  indexes);
    }

    @Override
    public void notifyConversationsAllRead() {

        // Get the ContentResolver
        ContentResolver contentResolver = m_context.getContentResolver();

        // 1. Update the Database and toggles
        ConversationProvider.INSTANCE.updateAllConversationsRead(contentResolver);

        // 2. Call the proxy
        IActivityCallback   proxy       = getActivityStackProxy();
        // Both calls go through the same proxy instance, and the navigation menu update follows
        // because unread state changed across all conversations.
        proxy.onAllConversationsRead    (   );
        proxy.onNavigationMenuUpdate    (   );
    }

    @Override
    public void notifyChatDeleted   (XChatInfo chat) {
        // A deletion is handled as an edit: the provider's edited-chat update and onChatUpdated
        // receive the deleted chat.
        notifyChatUpdated(chat);
    }

    @Override
    public void notifyTyping        (XObjectID     userID,
                                     XObjectID    conversationID) {

    }

    @Override
    public void notifyChatForked    (XChatInfo chat) {

    }

    @Override
    public void notifyLastChatChanged(final XConversationInfo conversation) {
        // Only the in-memory conversation cache is refreshed; neither the database nor the
        // activities are notified of the new last chat.
        s_conversationCache.put(conversation);
    }

}
