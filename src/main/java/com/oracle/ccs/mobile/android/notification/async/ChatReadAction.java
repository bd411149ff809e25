package com.oracle.ccs.mobile.android.notification.async;

import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.webcenter.cloud.documents.android.R;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.logging.Level;

import welvatec.common.modules.chat.XChatModule;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.connect.infos.XLoginInfo;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

/**
 * Notification Action Task for marking Chats as read.
 * 
 */
public class ChatReadAction extends NotificationActionTask<XObjectID>
{
    /**
     * The exception message to show if we fail to mark a chat as read.
     */
    private static final String MARK_CHAT_READ_EXCEPTION_MSG = "[Notification Action] Unable to mark chat with" + //$NON-NLS-1$ 
        " ID ''{0}'' as read for user ''{1}''"; //$NON-NLS-1$

    /**
     * The ID of the conversation that the chat belongs to.
     */
    private final XObjectID m_conversationId;

    /**
     * Constructor.
     * 
     * @param iNotificationId The ID of the notification.
     * @param serverUniqueId  The server's unique ID.
     * @param serverAccountId The server's account ID.
     * @param profile         The connection profile to login with.
     * @param conversationId  The ID of the conversation that the chat belongs to.
     */
    public ChatReadAction(int iNotificationId, String serverUniqueId, String serverAccountId, ConnectionProfile profile, XObjectID conversationId)
    {
        super(iNotificationId, serverUniqueId, serverAccountId, profile);
        m_conversationId = conversationId;
    }

    @Override
    protected ResultType onExecute(XLoginInfo login, XAPI xapi, XObjectID... ids)
    {
        // Declared outside the try so the catch block can log it. It stays null if ids is empty.
        XObjectID id = null;
        try
        {
            id = ids[0];
            // markChatsRead takes the chat's ordinal, not its ID, so the chat is fetched first.
            // This costs two server calls, and a failure in either one reports FAIL.
            XChatInfo chatInfo = xapi.call(XChatModule.Server.class).getChat(id);
            // Uses the conversation ID given at construction. The single-element list marks only
            // this chat as read.
            xapi.call(XChatModule.Server.class).markChatsRead(m_conversationId, Collections.singletonList(chatInfo.Ordinal));
        }
        catch (Exception e)
        {
            String formattedMsg = MessageFormat.format(MARK_CHAT_READ_EXCEPTION_MSG, id, login.UserID);
            s_logger.log(Level.SEVERE, formattedMsg, e);
            // FAIL makes onPostExecute show the failure toast and leaves the notification in
            // place.
            return ResultType.FAIL;
        }

        return ResultType.SUCCESS;
    }

    @Override
    public int getFailureToastMessage()
    {
        return R.string.error_chat_notification_action_read;
    }

    @Override
    public int getSuccessToastMessage()
    {
        return R.string.conversation_post_notification_action_read;
    }
}
