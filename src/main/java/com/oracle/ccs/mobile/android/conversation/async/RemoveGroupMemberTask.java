/*
 * Removes a list of members from a group on the server with one change call that marks each member
 * for deletion. The group and member IDs are fixed at construction, and results go to the callback
 * base class. When the current user is among those removed and the call succeeds, the group is
 * also deleted from the local group provider.
 */
package com.oracle.ccs.mobile.android.conversation.async;

import android.content.Context;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.contentprovider.people.GroupProvider;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.group.XGroupModule;
import welvatec.common.modules.group.infos.XGroupMemberChangeInfo;
import welvatec.core.id.XObjectID;

public final class RemoveGroupMemberTask extends AsyncCallbackTask<Void, Void, ResultType> {

    private final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    private final XObjectID m_groupId;
    /**
     * Member IDs to remove. A null or empty list makes the task do nothing and return a null
     * result rather than SUCCESS or FAIL.
     */
    private final List<XObjectID> m_ids;

    /**
     * 
     * Constructs a new instance based on the supplied parameters.
     * 
     * @param callback the task callback
     * @param groupId the group ID
     * @param ids the member's SIDs
     */
    public RemoveGroupMemberTask(IAsyncTaskCallback callback, final XObjectID groupId, List<XObjectID> ids) {
        super(callback, R.id.osn_callback_id_asynctask_remove_members);
        m_groupId = groupId;
        m_ids = ids;
    }

    @Override
    protected ResultType doInBackground(Void... params) {
        ResultType result = null;
        
        // Read up front so it can be compared with the removed IDs after the server call.
        final XObjectID activeId = Welvatec.getUser().ID;
        if (m_ids != null && !m_ids.isEmpty()) {
            // Build up a list of change infos
            final List<XGroupMemberChangeInfo> changeInfos = new LinkedList<XGroupMemberChangeInfo>();
            for (final XObjectID id : m_ids) {
                XGroupMemberChangeInfo change = new XGroupMemberChangeInfo();
                change.MemberID = id;
                // Each entry only flags the member for deletion; no other field is set.
                change.MemberDelete = true;
                changeInfos.add(change);
            }

            try {
                Welvatec.getAPI().call(XGroupModule.Server.class).changeGroupMembers(m_groupId, changeInfos);
                result = ResultType.SUCCESS;
            }
            catch (Exception ex) {
                s_logger.log(Level.SEVERE, "Unable to change the Conversation's members.", ex);
                result = ResultType.FAIL;
            }
            
            // If it's me, delete the group locally.
            if (result == ResultType.SUCCESS && m_ids.contains(activeId))
            {
                final Context context = GlobalContext.getContext();
                GroupProvider.INSTANCE.deleteGroup(context.getContentResolver(), m_groupId.toLong());   
            }
        }

        return result;
        
    }
}
