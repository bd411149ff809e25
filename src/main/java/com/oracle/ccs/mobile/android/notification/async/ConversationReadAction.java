package com.oracle.ccs.mobile.android.notification.async;

import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.webcenter.cloud.documents.android.R;

import java.text.MessageFormat;
import java.util.logging.Level;

import welvatec.common.modules.chat.XChatModule;
import welvatec.common.modules.connect.infos.XLoginInfo;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

/**
 * Notification Action Task for marking Conversations as read.
 * 
 */
public class ConversationReadAction extends NotificationActionTask<XObjectID>
{
    /**
     * The exception message to show if we fail to mark a conversation as read.
     */
    private static final String MARK_CONVERSATION_READ_EXCEPTION_MSG = "[Notification Action] Unable to mark chat with ID ''{0}'' " +
        "as read for user ''{1}''"; //$NON-NLS-1$

    /**
     * Constructor.
     * 
     * @param iNotificationId The ID of the notification.
     * @param serverUniqueId  The server's unique ID.
     * @param serverAccountId The server's account ID.
     * @param profile         The connection profile to login with.
     */
    public ConversationReadAction(int iNotificationId, String serverUniqueId, String serverAccountId, ConnectionProfile profile)
    {
        super(iNotificationId, serverUniqueId, serverAccountId, profile);
    }

    @Override
    protected ResultType onExecute(XLoginInfo login, XAPI xapi, XObjectID... conversationId)
    {
        // Declared outside the try so the catch block can log it. It stays null if conversationId
        // is empty.
        XObjectID id = null;
        try
        {
            id = conversationId[0];
            // Marks the whole conversation read in one call, whereas ChatReadAction marks a single
            // chat by ordinal.
            xapi.call(XChatModule.Server.class).markChatsAllRead(id, 0);
        }
        catch (Exception e)
        {
            String formattedMsg = MessageFormat.format(MARK_CONVERSATION_READ_EXCEPTION_MSG, id, login.UserID);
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
        return R.string.error_conversation_notification_action_read;
    }

    @Override
    public int getSuccessToastMessage()
    {
        return R.string.conversation_notification_action_mark_read;
    }
}
