/*
 * Opens one follow-up flag of a single type on a chat for each user ID passed to execute. The
 * chosen flag type is translated to the server's follow-up type, falling back to
 * for-your-information when no mapping is returned. All assignments are sent in one openFollowups
 * call. A null or empty argument list returns at once without contacting the server. The
 * background result is always null.
 */
package com.oracle.ccs.mobile.android.flags.async;

import com.oracle.ccs.mobile.FlagType;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.followup.XFollowupModule;
import welvatec.common.modules.followup.enums.XFollowupType;
import welvatec.common.modules.followup.infos.XFollowupOpenInfo;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

public final class FlagEveryoneElseTask
    extends AsyncCallbackTask<XObjectID, Void, Void>
{
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    private final XObjectID m_chatId;
    /**
     * The constructor overwrites this value. The null check on the mapped type below covers flag
     * types that have no server equivalent.
     */
    private FlagType m_flagType = FlagType.FYI;

    public FlagEveryoneElseTask(IAsyncTaskCallback callback, XObjectID chatId, FlagType flagType)
    {
        super(callback, R.id.osn_callback_id_asynctask_flag_members_all);
        m_chatId = chatId;
        m_flagType = flagType;
    }

    @Override
    protected Void doInBackground(XObjectID... others)
    {
        if(null == others || 0 == others.length)
            return null;

        // Holds one open request per user ID. Duplicate IDs are not removed, so each occurrence
        // gets its own entry.
        List<XFollowupOpenInfo> followupOpenInfos = new ArrayList<XFollowupOpenInfo>(others.length);

        // Every user in this call receives the same follow-up type.
        XFollowupType welvatecFlagType = FlagType.getWelvatecType(m_flagType);
        if(null == welvatecFlagType)
            welvatecFlagType = XFollowupType.FOR_YOUR_INFORMATION;

        for(XObjectID destinationUserId : others)
        {
            XFollowupOpenInfo followupOpenInfo = new XFollowupOpenInfo();
            followupOpenInfo.AssigneeID = destinationUserId;
            followupOpenInfo.Type = welvatecFlagType;

            followupOpenInfos.add(followupOpenInfo);
        }

        try
        {
            XAPI api = Welvatec.getAPI();

            api.call(XFollowupModule.Server.class)
               .openFollowups(m_chatId, followupOpenInfos);
        }
        catch(Exception e)
        {
            // A failure is recorded, so the callback is told through onAsyncTaskError.
            s_logger.log(Level.SEVERE, "Unable to flag the specified users on the chat", e);
            onExecuteFail(e, R.string.error_flags_management);
        }

        return null;
    }
}
