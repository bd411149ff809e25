/*
 * Closes the follow-up flags that a set of users hold on one chat, off the UI thread. The user IDs
 * arrive as the task's execute arguments, while the chat ID is fixed at construction. On any
 * exception the task logs the chat ID and reports the failure through onExecuteFail with the
 * flag-management error string. The background result is always null.
 */
package com.oracle.ccs.mobile.android.flags.async;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.followup.XFollowupModule;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

public final class ClearFlagTask
    extends AsyncCallbackTask<XObjectID, Void, Void>
{
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /**
     * MessageFormat pattern in which each doubled single quote prints as one literal quote, so the
     * chat ID appears quoted in the log.
     */
    private static final String CLEAR_FLAG_ERROR = "Unable to clear the flags on chat with ID ''{0}''";

    private XObjectID m_chatId;

    public ClearFlagTask(IAsyncTaskCallback callback, XObjectID chatId)
    {
        super(callback, R.id.osn_callback_id_asynctask_flag_members_clear);
        m_chatId = chatId;
    }

    @Override
    protected Void doInBackground(XObjectID... params)
    {
        try
        {
            XAPI api = Welvatec.getAPI();

            // Arrays.asList wraps the varargs array as a fixed-size list. Calling execute with no
            // IDs gives an empty list, which is still passed to closeFollowupForUsers.
            List<XObjectID> destinationUserIds = Arrays.asList(params);

            api.call(XFollowupModule.Server.class)
               .closeFollowupForUsers(m_chatId, destinationUserIds);
        }
        catch(Exception e)
        {
            String errorMessage = MessageFormat.format(CLEAR_FLAG_ERROR, m_chatId);
            s_logger.log(Level.SEVERE, errorMessage, e);
            onExecuteFail(e, R.string.error_flags_management);
        }

        return null;
    }
}
