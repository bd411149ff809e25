package com.oracle.ccs.mobile.android.notification.async;

import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.webcenter.cloud.documents.android.R;

import java.text.MessageFormat;
import java.util.logging.Level;

import welvatec.common.modules.connect.infos.XLoginInfo;
import welvatec.common.modules.like.XLikeModule;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

/**
 * Notification Action Task for liking Chats.
 * 
 */
public class ChatLikeAction extends NotificationActionTask<XObjectID>
{
    /**
     * The exception message to show if we fail to mark a like.
     */
    private static final String MARK_CHAT_LIKE_EXCEPTION_MSG = "[Notification Action] Unable to mark chat " + //$NON-NLS-1$
        "with ID ''{0}'' as liked for user ''{1}''"; //$NON-NLS-1$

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
    public ChatLikeAction(int iNotificationId, String serverUniqueId, String serverAccountId, ConnectionProfile profile, XObjectID conversationId)
    {
        super(iNotificationId, serverUniqueId, serverAccountId, profile);
        m_conversationId = conversationId;
    }

    @Override
    protected ResultType onExecute(XLoginInfo login, XAPI xapi, XObjectID... chatId)
    {
        // Declared outside the try so the catch block can log it. It stays null if reading
        // chatId[0] throws, for example when no IDs are passed.
        XObjectID chatIdToUse = null;
        try
        {
            // Only the first ID is used, and any further IDs are ignored. An empty array throws
            // here and is reported as FAIL, not NO_ACCESS.
            chatIdToUse = chatId[0];
            xapi.call(XLikeModule.Server.class).like(chatIdToUse);
        }
        catch (Exception e)
        {
            String formattedMsg = MessageFormat.format(MARK_CHAT_LIKE_EXCEPTION_MSG, chatIdToUse, login.UserID);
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
        return R.string.conversation_notification_action_liked_error;
    }

    @Override
    public int getSuccessToastMessage()
    {
        return R.string.conversation_notification_action_liked;
    }
}
