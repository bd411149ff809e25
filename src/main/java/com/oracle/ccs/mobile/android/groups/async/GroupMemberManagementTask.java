/*
 * Adds a set of users to a group as ordinary members in one server call, run off the UI thread.
 * doInBackground reads the group id and an array of user ids from the bundle. It wraps each id in
 * a member change entry with the group-member role and sends the whole list. An XAPIException is
 * logged with any remote details and reported through onExecuteFail. The task returns no result.
 */
package com.oracle.ccs.mobile.android.groups.async;

import android.os.Bundle;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.groups.GroupDetailsActivity;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;

import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.group.XGroupModule;
import welvatec.common.modules.group.infos.XGroupMemberChangeInfo;
import welvatec.core.api.exceptions.XAPIException;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.id.XObjectID;

public final class GroupMemberManagementTask extends AsyncCallbackTask<Bundle, Void, Void> {

	public static void log(String message) {
		GroupDetailsActivity.log(message);
	}

	public GroupMemberManagementTask(final IAsyncTaskCallback callback) {
		super(callback, R.id.osn_callback_id_asynctask_group_member_management);
	}

	@Override
	protected Void doInBackground(Bundle... params) {
		Bundle b = params[0];

		// getLong yields 0 when the key is absent.
		long groupId = b.getLong("osn.intent.group.id");
		log("Change group members for group=" + groupId);

		// The bundle must hold this array; the length read below needs it to be non-null.
		long[] idsToAdd = b.getLongArray("osn.intent.conversation.member.ids.add");
		log("Number of members=" + idsToAdd.length);

		List<XGroupMemberChangeInfo> membersToAdd = new ArrayList<XGroupMemberChangeInfo>();
		for (int index = 0; index < idsToAdd.length; index++) {
			long id = idsToAdd[index];
			XGroupMemberChangeInfo member = new XGroupMemberChangeInfo();
			member.MemberID = XObjectID.valueOf(id);
			// Every listed user gets the same group-member role; no other role can be requested
			// here.
			member.MemberRole = XConversationRole.GROUP_MEMBER;

			membersToAdd.add(member);
		}

		try {
			log("API request to change members=" + membersToAdd.size());
			Welvatec.getAPI().call(XGroupModule.Server.class).changeGroupMembers(XObjectID.valueOf(groupId), membersToAdd);
		} catch (XAPIException e) {
			XExceptionInfo info = e.getRemoteExceptionInfo();
			log("API request FAIL=" + e);
			if (info != null) {
				log("API message=" + info.Message);
				log("API class=" + info.ExceptionClass);
			}

			// Only XAPIException is caught and reported with the members-change error string;
			// other exceptions leave the method uncaught.
			onExecuteFail(e, R.string.error_group_members_change);
		}
		return null;
	}

}
