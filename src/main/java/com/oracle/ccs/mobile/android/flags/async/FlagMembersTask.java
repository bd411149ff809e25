/*
 * Applies a batch of flag edits for members of one chat, given as FlagAssignmentRow changes. Each
 * row is sorted into a close request, an open request, or both. The close package is added to the
 * call list ahead of the open package, and both are sent in a single batched API call. The task
 * returns SUCCESS when there is nothing to send or the call succeeds, and returns FAIL after
 * reporting an exception.
 */
package com.oracle.ccs.mobile.android.flags.async;

import com.oracle.ccs.mobile.FlagType;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.flags.FlagAssignmentRow;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import welvatec.common.modules.followup.XFollowupModule;
import welvatec.common.modules.followup.enums.XFollowupType;
import welvatec.common.modules.followup.infos.XFollowupOpenInfo;
import welvatec.core.api.XAPI;
import welvatec.core.api.XAPIPackage;
import welvatec.core.id.XObjectID;

/**
 * The task invokes the Welvatec apis required to update the flags for the chat
 * and each member.
 */
public final class FlagMembersTask
    extends AsyncCallbackTask<FlagAssignmentRow, Void, ResultType>
{
    private XObjectID m_chatId;

    public FlagMembersTask(IAsyncTaskCallback callback, XObjectID chatId)
    {
        super(callback, R.id.osn_callback_id_asynctask_flag_members);
        m_chatId = chatId;
    }

    @Override
    protected ResultType doInBackground(FlagAssignmentRow... changes)
    {
        // With nothing to change, the task counts as a success without contacting the server.
        if(null == changes || 0 == changes.length)
            return ResultType.SUCCESS;

        List<XFollowupOpenInfo> openInfos = new ArrayList<XFollowupOpenInfo>(changes.length);

        List<XObjectID> assigneeIds = new ArrayList<XObjectID>(changes.length);

        for(FlagAssignmentRow change : changes)
        {
            // A row whose new type is null is skipped, so it yields neither a close nor an open.
            if(change.NewFlagType == null)
                continue;

            // NONE means the flag is being cleared, so the assignee is only closed and nothing new
            // is opened.
            if(change.NewFlagType == FlagType.NONE)
            {
                assigneeIds.add(change.getAssigneeId());
                continue;
            }

            // A row that already had a flag gets a close as well as an open. For example, FYI
            // changed to URGENT adds the assignee to assigneeIds and also queues a
            // PLEASE_REPLY_URGENT open.
            if(change.OriginalFlag != null)
                assigneeIds.add(change.getAssigneeId());

            XFollowupType followUpType;
            // The three variants of each flag family map to one server type; for example,
            // PLEASE_REPLY_OTHERS maps to PLEASE_REPLY. default sits with the FYI cases, so any
            // other value maps to FOR_YOUR_INFORMATION.
            switch(change.NewFlagType)
            {
                case FYI:
                case FYI_OTHER:
                case FYI_OTHERS:
                default:
                    followUpType = XFollowupType.FOR_YOUR_INFORMATION;
                    break;
                case PLEASE_REPLY:
                case PLEASE_REPLY_OTHER:
                case PLEASE_REPLY_OTHERS:
                    followUpType = XFollowupType.PLEASE_REPLY;
                    break;
                case URGENT:
                case URGENT_OTHER:
                case URGENT_OTHERS:
                    followUpType = XFollowupType.PLEASE_REPLY_URGENT;
                    break;
            }

            XFollowupOpenInfo openInfo = new XFollowupOpenInfo();
            openInfo.Type = followUpType;
            openInfo.AssigneeID = change.getAssigneeId();

            openInfos.add(openInfo);
        }

        // Each non-empty request list gets its own package, with the close package added first. If
        // every row was skipped, the list stays empty and no call is made.
        List<XAPIPackage> calls = new ArrayList<XAPIPackage>();
        if(assigneeIds.size() > 0)
        {
            XAPIPackage pkg = new XAPIPackage();
            pkg.stuff(XFollowupModule.Server.class)
               .closeFollowupForUsers(m_chatId, assigneeIds);
            calls.add(pkg);
        }

        if(openInfos.size() > 0)
        {
            XAPIPackage pkg = new XAPIPackage();
        
            pkg.stuff(XFollowupModule.Server.class)
               .openFollowups(m_chatId, openInfos);

            calls.add(pkg);
        }

        if(calls.size() > 0)
        {
            try
            {
                XAPI api = Welvatec.getAPI();
                api.call(calls);
            }
            catch(Exception e)
            {
                // The chat ID fills the {0} placeholder in the message. The exception is passed on
                // through onExecuteFail.
                s_logger.log(Level.SEVERE, "Unable to update flags for chat with ID ''{0}''", m_chatId);
                onExecuteFail(e, R.string.error_flags_management);
                return ResultType.FAIL;
            }
        }

        return ResultType.SUCCESS;
    }
}
