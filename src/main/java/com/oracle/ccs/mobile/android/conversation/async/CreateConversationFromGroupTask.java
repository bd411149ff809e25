/*
 * Creates a new named conversation and adds a group to it as a contributor, using two server
 * calls. doInBackground reads the group id and conversation name from the first Bundle, creates
 * the conversation, then sends a single member change for the group. The created conversation is
 * kept in a field so getCallbackExtras can pass its id and name to the callback. Errors update the
 * connection state and are only logged. A failure therefore shows up as a null result and null
 * extras rather than through onExecuteFail.
 */
package com.oracle.ccs.mobile.android.conversation.async;

import android.os.Bundle;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.util.WelvatecExceptionUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.conversation.infos.XConversationMemberChangeInfo;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

/**
 * Creates a new conversation for a group.
 */
public class CreateConversationFromGroupTask extends AsyncCallbackTask<Bundle, Void, XConversationInfo>
{
    /**
     * Constructs a new <code>CreateConversationFromGroupTask</code>.
     * @param callback the callback for this task
     */
    public CreateConversationFromGroupTask(IAsyncTaskCallback callback)
    {
        super(callback, R.id.osn_callback_id_asynctask_conversation_from_group);
        m_conversation = null;
    }

    @Override
    protected XConversationInfo doInBackground(Bundle... params)
    {
        Bundle bundle = params[0];
        // A missing group id defaults to 0, and that value is still sent as the member id.
        long lGroupId = bundle.getLong("osn.intent.group.id", 0);
        String strConversationName = bundle.getString("osn.intent.conversation.name");
        final XAPI api;
        try
        {
            api = Welvatec.getAPI();
            m_conversation = api.call(XConversationModule.Server.class).createConversation(null, strConversationName);

            // add group to the conversation
            XConversationMemberChangeInfo memberInfo = new XConversationMemberChangeInfo();
            // The member change is tied to the new conversation through its ID field.
            memberInfo.MemberConversationID = m_conversation.ID;
            memberInfo.MemberID = XObjectID.valueOf(lGroupId);
            memberInfo.MemberRole = XConversationRole.CONTRIBUTOR;
            List<XConversationMemberChangeInfo> memberInfoList = new LinkedList<XConversationMemberChangeInfo>();
            memberInfoList.add(memberInfo);
            // If adding the group fails, the conversation created above remains and the field
            // still holds it. The callback then receives its id and name even though the group was
            // not added.
            api.call(XConversationModule.Server.class).changeConversationMembers(m_conversation.ID, memberInfoList, true);
        }
        catch (Exception e)
        {
            // Do not report errors by using onExecuteFail.
            WelvatecExceptionUtil.setConnectionStateIfNetworkStatusChanged( e );
            s_logger.log(Level.SEVERE, "Unable to create a new conversation for a group", e);
        }

        // This is null only when the conversation itself could not be created.
        return m_conversation;
    }

    /**
     * Gets a bundle of data to send to the callback
     * @return a bundle of data to send to the callback
     */
    @Override
    protected Bundle getCallbackExtras()
    {
        // m_conversation holds the newly created conversation, if one was created
        if (m_conversation == null)
        {
            // With no conversation there are no extras at all, rather than an empty Bundle.
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("osn.intent.conversation.id", m_conversation.ConversationID.toLong());
        bundle.putString("osn.intent.conversation.name", m_conversation != null ? m_conversation.ConversationName : null);
        return bundle;
    }

    /**
     * The field is set only in doInBackground and read afterwards by getCallbackExtras.
     */
    private XConversationInfo m_conversation;
}
