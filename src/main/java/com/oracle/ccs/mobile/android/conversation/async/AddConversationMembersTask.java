/*
 * Adds members to an existing conversation as contributors in one server call. doInBackground
 * reads the conversation id and two parallel arrays, member ids and user names, from the first
 * Bundle. It builds one change record per id entry and sends the whole list to the conversation
 * server module. isValidId decides for each entry whether the member is identified by id or by
 * user name. Any exception from the API lookup or the server call goes to onExecuteFail with the
 * member-change error message instead of escaping.
 */
package com.oracle.ccs.mobile.android.conversation.async;

import android.os.Bundle;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationMemberChangeInfo;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

/**
 * Adds new members.
 */
public final class AddConversationMembersTask extends AsyncCallbackTask<Bundle, Void, Void>
{
	/**
	 * Constructs a new <code>AddConversationMembersTask</code>.
	 * @param callback the callback for this task
	 */
	public AddConversationMembersTask(IAsyncTaskCallback callback)
	{
		super(callback, R.id.osn_callback_id_asynctask_conversation_add_members);
	}

	@Override
	protected Void doInBackground(Bundle... params)
	{
		// add members to the conversation
		final Bundle extras   = params[0];
		final long   lOSNId   = extras.getLong("osn.intent.conversation.id");
		final long[] aiAddId  = extras.getLongArray("osn.intent.conversation.member.ids.add");
		final String[] aiAddName = extras.getStringArray("osn.intent.conversation.member.names.add");

		final XObjectID idConversation = XObjectID.valueOf( lOSNId );
		List<XConversationMemberChangeInfo> changes = new ArrayList<XConversationMemberChangeInfo>();

		// The id array drives the loop, and entry i of the name array is read only when entry i of
		// the id array is not a valid id.
		for (int i = 0; i < aiAddId.length; i++)
		{
			final long lMemberId = aiAddId[i];
			final XConversationMemberChangeInfo addInfo = new XConversationMemberChangeInfo();

			// members without a valid id are added by user name instead
			addInfo.MemberRole = XConversationRole.CONTRIBUTOR;
			// An id of 0 or below, for example -1 for someone known only by name, makes the record
			// carry the user name at the same index instead.
			if( isValidId(lMemberId) ){ addInfo.MemberID = XObjectID.valueOf(lMemberId); }
			else{ addInfo.MemberUserName = aiAddName[i]; }
			changes.add( addInfo );
		}

		try
		{
			final XAPI api = Welvatec.getAPI();
			final XConversationModule.Server serverModule =api.call(XConversationModule.Server.class);
			serverModule.changeConversationMembers(idConversation, changes, true);
		}
		catch (Exception e)
		{
			onExecuteFail(e, R.string.error_conversation_members_change);
		}
		return null;
	}

	static boolean isValidId(long id)
	{
		// Only strictly positive ids count, so both zero and negative values fall back to the user
		// name.
		return (id > 0);
	}
}
