/*
 * Changes the share role of one or more folder members on the server and reports a
 * MembersUpdatedEvent for the folder. editMembers always starts a task. editMember first skips the
 * call when the member already holds the requested role. performOperation turns the members into
 * user ids and sends them, with the role, to the sharing service of the folder's account.
 */
package com.oracle.ccs.documents.android.folder;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Collections;
import java.util.List;

import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Member;
import oracle.webcenter.sync.data.ShareRole;
import oracle.webcenter.sync.exception.SyncException;

public final class EditMemberTask extends SyncClientAsyncTask<MembersUpdatedEvent> {
   public static void editMembers(Folder folder, List<Member> members, ShareRole role) {
      EditMemberTask editUser = new EditMemberTask(folder, members, role);
      editUser.executeConcurrent();
   }

   public static void editMember(Folder folder, Member member, ShareRole role) {
      // Only call the server if the role has actually changed.
      if (member.getRole() != role) {
         editMembers(folder, Collections.singletonList(member), role);
      }
   }

   private final List<Member> members;
   private final Folder folder;
   private final ShareRole role;

   private EditMemberTask(Folder folder, List<Member> members, ShareRole role) {
      // members_edit_role_error is the base class's default failure message; this task adds no
      // handling of its own for specific errors.
      super(R.string.members_edit_role_error);
      this.members = members;
      this.folder = folder;
      this.role = role;
   }

   @Override
   protected MembersUpdatedEvent performOperation() throws SyncException {
      SyncClientManager.getClient(folder.getServerAccountId()).getSharingService().editMembers(folder.getId(), Member.getUserIds(members), role);
      return new MembersUpdatedEvent(folder);
   }
}
