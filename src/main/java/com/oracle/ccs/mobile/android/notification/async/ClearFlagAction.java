package com.oracle.ccs.mobile.android.notification.async;

import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.webcenter.cloud.documents.android.R;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.logging.Level;

import welvatec.common.modules.connect.infos.XLoginInfo;
import welvatec.common.modules.followup.XFollowupModule;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

/**
 * A clear flag action for Notifications that will run on a background thread.
 * 
 */
public final class ClearFlagAction extends NotificationActionTask<XObjectID>
{
    /**
     * The exception message to show if we fail to clear a flag.
     */
    private static final String FLAG_CLEAR_EXCEPTION_MSG = "[Notification Action] Unable to clear flag with " + 
       "ID ''{0}'' for user ''{1}''"; //$NON-NLS-1$

    /**
     * Constructor.
     *
     * @param iNotificationId     The ID of the notification.
     * @param sServerUniqueId     The server's unique ID.
     * @param sServerAccountId    The server's account ID.
     * @param connectionProfile   The connection profile to login with.
     */
    public ClearFlagAction(int iNotificationId, String sServerUniqueId, String sServerAccountId, ConnectionProfile connectionProfile)
    {
        super(iNotificationId, sServerUniqueId, sServerAccountId, connectionProfile);
    }

    @Override
    protected ResultType onExecute(XLoginInfo loginInfo, XAPI api, XObjectID... flagId)
    {
        // Both are declared outside the try so the catch block can log them. Either may still be
        // null if the failure happens before it is assigned.
        XObjectID conversationId = null;
        XObjectID userId = null;
        try
        {
            // Only the first value is used, passed as the first argument of closeFollowupForUsers.
            // Further values are ignored, and an empty array reports FAIL.
            conversationId = flagId[0];
            userId = loginInfo.UserID;
            // Closes the followup only for the logged-in user; other users' followups are left
            // open.
            api.call(XFollowupModule.Server.class).closeFollowupForUsers(conversationId,
                Collections.singletonList(userId));
        }
        catch (Exception e)
        {
            String formattedMsg = MessageFormat.format(FLAG_CLEAR_EXCEPTION_MSG, conversationId, userId);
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
        return R.string.error_flag_notification_action_clear;
    }

    @Override
    public int getSuccessToastMessage()
    {
        return R.string.flag_notification_action_flag_cleared;
    }
}
