/*
 * Builds the list of active chat members who hold no flag on a chat. The background step loads the
 * chat and gathers the assignee IDs of its existing follow-ups into a set. It then pages through
 * the conversation's user members fifty at a time, keeping those that are not deleted, not
 * removed, still enabled, not the current user and not already flagged. A modal progress dialog is
 * shown in onPreExecute and dismissed after the result is handed on, and the kept IDs also reach
 * the callback as a serializable extra.
 */
package com.oracle.ccs.mobile.android.flags.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import welvatec.common.modules.chat.XChatModule;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.enums.XConversationMemberSortField;
import welvatec.common.modules.conversation.enums.XConversationMemberType;
import welvatec.common.modules.conversation.infos.XConversationMemberInfo;
import welvatec.common.modules.conversation.infos.XConversationMembersFilterInfo;
import welvatec.common.modules.followup.infos.XFollowupInfo;
import welvatec.common.modules.member.infos.XMemberInfo;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

public final class CountUnflaggedMembersTask
    extends AsyncCallbackTask<Void, Void, List<XObjectID>>
{
    /**
     * Page length asked of the server. A returned page of exactly this many members is taken to
     * mean more may follow, so another page is fetched.
     */
    private static final int PAGE_SIZE = 50;

    private final XObjectID m_chatID;
    private XChatInfo       m_chat;
    /**
     * Collects the kept members from every page. The same list is returned from doInBackground and
     * placed in the callback extras.
     */
    private final ArrayList<XObjectID>  m_unflaggedMembers = new ArrayList<XObjectID>(128);
    /**
     * Filled in doInBackground before paging starts, because processMembers reads it for every
     * member.
     */
    private Set<XObjectID>  m_flaggedUserIds;

    private ProgressDialog m_progressDialog;

    // ---------------------------------
    //      Public Methods 
    // ---------------------------------

    public CountUnflaggedMembersTask(IAsyncTaskCallback callback, XObjectID chatID)
    {
        super(callback, R.id.osn_callback_id_asynctask_count_unflagged_members);
        m_chatID = chatID;
    }

    @Override
    protected void onPreExecute()
    {
        // If the callback is gone there is no context to show the dialog in, so the task cancels
        // itself and the background step returns at once.
        IAsyncTaskCallback callback = m_callbackReference.get();
        if(callback == null)
        {
            cancel(true);
            return;
        }

        Context context = callback.getContext();
        // The last two arguments make the dialog indeterminate and not cancelable by the user, so
        // it stays up until onPostExecute dismisses it.
        m_progressDialog = ProgressDialog.show(context, null, 
                                               context.getString(R.string.flag_management_counting_members_progress),
                                               true, false);
    }

    @Override
    protected void onPostExecute(List<XObjectID> result)
    {
        // The result goes to the superclass first; the dialog is dismissed after that.
        super.onPostExecute(result);

        if(m_progressDialog != null)
            m_progressDialog.dismiss();
    }

    @Override
    protected List<XObjectID> doInBackground(Void... params)
    {
        // Catches the cancel(true) issued in onPreExecute when the callback had already gone.
        if(isCancelled())
            return null;

        try
        {
            m_chat = Welvatec.getAPI().call(XChatModule.Server.class).getChat(m_chatID);
        }
        catch(Exception e)
        {
            onExecuteFail(e, R.string.error_flags_management);
            return null;
        }

        // A chat with no follow-ups may give null here. Swapping in an empty list lets the set
        // below be built the same way in every case.
        List<XFollowupInfo> flaggedUsers = m_chat.FollowupInfos;
        if(null == flaggedUsers)
            flaggedUsers = Collections.emptyList();

        m_flaggedUserIds = new HashSet<XObjectID>(flaggedUsers.size());

        for(XFollowupInfo flaggedUser : flaggedUsers)
            m_flaggedUserIds.add(flaggedUser.AssigneeID);

        // Paging trace for 120 members: processMembers(0) returns 50, so i becomes 50;
        // processMembers(50) returns 50, so i becomes 100; processMembers(100) returns 20, which
        // ends the loop. With exactly 100 members a third call returns 0. A failed fetch returns
        // -1, which also stops the loop.
        for(int i = 0, numMembers = processMembers(i); numMembers == PAGE_SIZE; numMembers = processMembers(i))
            i += numMembers;
        
        return m_unflaggedMembers;
    }

    @Override
    protected Bundle getCallbackExtras()
    {
        Bundle extras = new Bundle();
        // The list is stored under this key. It is the same instance that doInBackground returns.
        extras.putSerializable("osn.intent.async.unflagged.member.ids",
                               m_unflaggedMembers);

        return extras;
    }

    // ---------------------------------
    //      Private Methods 
    // ---------------------------------

    /**
     * Fetches one page of members in the chat, and adds the unflagged members to the
     * unflagged list.
     * 
     * @param firstResult The first result to return
     * @return The number of members that were processed, or -1 if none could be retrieved
     */
    private int processMembers(int firstResult)
    {
        List<XConversationMemberInfo> members = null;

        // The current user is left out of the result, compared by numeric ID.
        long currentUserID = Welvatec.getUserId();

        try
        {
            if(s_logger.isLoggable(Level.FINE))
                s_logger.log(Level.FINE, "[Network] Making a network call to retrieve {0} conversation members starting at index {1}", 
                             new Object[] { PAGE_SIZE, firstResult });

            XAPI api = Welvatec.getAPI();

            XConversationMembersFilterInfo filterInfo = new XConversationMembersFilterInfo();
            filterInfo.ConversationID = m_chat.ConversationID;
            filterInfo.FirstResult = firstResult;
            filterInfo.NumResults = PAGE_SIZE;
            filterInfo.SortField = XConversationMemberSortField.CONVERSATION_MEMBER_DISPLAY_NAME;
            filterInfo.MemberType = XConversationMemberType.ALL_USER_MEMBERS;
            filterInfo.SortOrderDescending = false;

            members = api.call(XConversationModule.Server.class)
                         .getConversationMembers(filterInfo);
        }
        catch(Exception e)
        {
            // This reports the failure with a conversation-join error string. members stays null,
            // so -1 is returned and paging stops. IDs gathered from earlier pages remain in
            // m_unflaggedMembers.
            onExecuteFail(e, R.string.error_conversation_join_public);
        }

        if(null == members)
            return -1;

        for(XConversationMemberInfo member : members)
        {
            XMemberInfo memberInfo = member.MemberInfo;
            if(!memberInfo.Deleted && memberInfo.Enabled && !memberInfo.Removed)
            {
                XObjectID memberId = member.MemberInfo.ID;
                if(memberId.toLong() == currentUserID) continue;
                if(m_flaggedUserIds.contains(memberId)) continue;
                m_unflaggedMembers.add(memberId);
            }
        }

        // Counts every member on the page, including those filtered out, so the paging loop
        // measures the raw page length rather than how many members were kept.
        return members.size();
    }
}
