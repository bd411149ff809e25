/*
 * Removes members from a conversation in up to two server calls. If the current user is among the
 * IDs, a self-removal call runs first, and on success the user is dropped from the list. Every
 * remaining ID is then given the NONE role in one change call. The task returns the result of that
 * second call when it ran, and otherwise the result of the self-removal.
 */
package com.oracle.ccs.mobile.android.conversation.async;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationMemberChangeInfo;
import welvatec.core.id.XObjectID;

public final class RemoveMemberTask extends AsyncCallbackTask<Void, Void, ResultType> {

    private final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    private final XObjectID m_conversationId;
    /**
     * The caller's list is used directly and is changed in place when self-removal succeeds. It
     * must not be null, because contains is called on it unconditionally.
     */
    private final List<XObjectID> m_ids;

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    /**
     * 
     * Constructs a new instance based on the supplied parameters.
     * 
     * @param callback the task callback
     * @param conversationId the conversation ID
     * @param ids the member's SIDs
     */
    public RemoveMemberTask(IAsyncTaskCallback callback, final XObjectID conversationId, List<XObjectID> ids) {
        super(callback, R.id.osn_callback_id_asynctask_remove_members);
        m_conversationId = conversationId;
        m_ids = ids;
    }

    @Override
    protected ResultType doInBackground(Void... params) {
        ResultType removeMeResult = null;
        ResultType updateMembersResult = null;

        XObjectID activeId = Welvatec.getUser().ID;
        if (m_ids.contains(activeId)) {
            // If we are being removed, remove ourselves instead of changing our own membership

            try {
                Welvatec.getAPI().call(XConversationModule.Server.class).removeSelfFromConversation(m_conversationId);
                removeMeResult = ResultType.SUCCESS;
                // Removing the user here keeps the following member change from also targeting the
                // user. If self-removal fails, the user stays in the list and is sent in that
                // change with the NONE role.
                m_ids.remove(activeId);
            }
            catch (Exception ex) {
                s_logger.log(Level.SEVERE, "Unable to remove the currently logged in user from the conversation", ex);
                removeMeResult = ResultType.FAIL;
            }
        }
        
        if(!m_ids.isEmpty()){
            // Build up a list of change infos
            final List<XConversationMemberChangeInfo> changeInfos = new LinkedList<XConversationMemberChangeInfo>();
            for (final XObjectID id : m_ids) {
                XConversationMemberChangeInfo change = new XConversationMemberChangeInfo();
                change.MemberID = id;
                change.MemberRole = XConversationRole.NONE;
                changeInfos.add(change);
                
            }

            try {
                Welvatec.getAPI().call(XConversationModule.Server.class).changeConversationMembers(m_conversationId, changeInfos, false);
                updateMembersResult = ResultType.SUCCESS;
            }
            catch (Exception ex) {
                s_logger.log(Level.SEVERE, "Unable to change the Conversation's members.", ex);
                updateMembersResult = ResultType.FAIL;
            }
        }

        // For example, [me, A] with a successful change call returns SUCCESS even if self-removal
        // failed, and [me] alone returns the self-removal result. An empty list without the user
        // returns null.
        return updateMembersResult == null ? removeMeResult : updateMembersResult;

    }
}
