package com.oracle.ccs.mobile.android.conversation.util;

import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.conversation.cache.ChatEntitlementCache;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.chat.enums.XChatOptions;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.chat.infos.XChatTypeInfo;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.notification.enums.XNotificationEvent;

/**
 * Utility class that responds to queries about the entitlements of a feed chat list item and the
 * current user.
 */
public final class ChatEntitlement {

    // ==================================== Fields ==================================== //

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /**
     * The chat type cache that must contain the chat type entitlements.
     */
    private static final ChatEntitlementCache s_chatTypeCache = ChatEntitlementCache.instanceOf();
    
    // ================================= Constructor ================================== //
    
    /**
     * Private constructor.
     */
    private ChatEntitlement() {
        // Prevents utility class instantiation
    }
    
    // ================================== Methods ===================================== //

    /**
     * Determines whether or not the specified chat and the currently logged in user are
     * entitled to perform the action for the given chat list item.<p/>
     *
     * @param options the options that describe if commenting, notifying, editing and other are
     *                allowed.
     * @param chat the chat that is being checked for entitlements.
     * @param conversationRole the role the user is assigned to.
     * @param conversationType the type of the conversation the chat belongs to.
     * @param allowActions if <code>true</code> certain actions like delete a chat are allowed.
     *
     * @return <code>true</code> if the action is allowed to be performed for the user and the
     * specified chat item; otherwise <code>false</code>.
     */
    public static boolean isAllowed(final XChatOptions options, final XChatInfo chat,
        final XConversationRole conversationRole, ObjectType conversationType, final boolean allowActions) {

        if (null == chat) {
            return false;
        }

        if (chat.Removed) {
            return false;
        }

        if (null == options) {
            return false;
        }

        if (conversationType == null) {
            conversationType = ObjectType.CONVERSATION;
        }

        final XNotificationEvent chatType = chat.Type != null ? chat.Type : XNotificationEvent.SYSTEM_GENERIC;
        final XChatTypeInfo chatTypeInfo = s_chatTypeCache.get(chatType);

        if (chatTypeInfo == null) {
            s_logger.log(Level.WARNING, "[Chat] The chat type of ''{0}'' is not cached and the entitlements are unknown.", chatType);
            return true;
        }

        final long userId = Welvatec.getUserId();

        switch (options) {

            case COMMENTABLE :
                // Cannot comment directly on annotation notifications
                if (chatType == XNotificationEvent.USER_ANNOTATION_GROUP) {
                    return false;
                }
                return chatTypeInfo.Commentable &&
                       allowActions &&
                       conversationRole.isGreaterThan(XConversationRole.VIEWER);

            case EDITABLE :
                if(chat.EditableType && chatTypeInfo.Editable &&
                    chat.CreatedByUserID != null && chat.CreatedByUserID.toLong() == userId &&
                    allowActions && conversationRole.isGreaterThan(XConversationRole.VIEWER)) {
                    return true;
                }
                return false;

            case REMOVABLE:
                // Tenant users may remove any chat; others only their own
                return chatTypeInfo.Removable && chat.RemovableType &&
                       conversationRole.isGreaterThanOrEqualTo(XConversationRole.CONTRIBUTOR) &&
                       allowActions &&
                       (Welvatec.getLoginInfo().Tenant ||
                        (chat.CreatedByUserID != null && chat.CreatedByUserID.toLong() == userId));

            case STARABLE :
                return chatTypeInfo.Starable;

            case MARKABLE :
                return chatTypeInfo.Markable;
            case LIKEABLE :
                return chatTypeInfo.Likeable &&
                       conversationRole.isGreaterThan(XConversationRole.DISCOVERER);
            case FOLLOWUPABLE :
                return chatTypeInfo.Followupable &&
                       conversationRole.isGreaterThan(XConversationRole.DISCOVERER);

            case GROUPING :
                return chatTypeInfo.Grouping;
            default :
                s_logger.log(Level.WARNING, "The chat with event type ''{0}'' is not known and the entitlement must be denied", options);
                return false;
        }
    }
}
