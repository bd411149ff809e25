/*
 * Adds users to a folder's share membership with a given role as a background task, then reports a
 * MembersUpdatedEvent for that folder. The static addMembers builds the task and starts it with
 * executeConcurrent. performOperation calls the sharing service of the client for the folder's
 * server account. handle turns a UserAlreadyHasPermissionException into a message worded by how
 * many user ids were sent, and passes other failures to the base class.
 */
package com.oracle.ccs.documents.android.folder;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.ShareRole;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.UserAlreadyHasPermissionException;

public class AddMembersTask extends SyncClientAsyncTask<MembersUpdatedEvent> {
   public static void addMembers(Folder folder, ShareRole role, List<String> userIds, String emailNotes) {
      AddMembersTask addMembers = new AddMembersTask(folder, userIds, role, emailNotes);
      addMembers.executeConcurrent();
   }

   private final Folder folder;
   private final List<String> userIds;
   private final ShareRole role;
   private final String message;

   private AddMembersTask(Folder folder, List<String> userIds, ShareRole role, String message) {
      // members_add_error goes to the base class as the default failure message, used when handle
      // falls through to super.handle.
      super(R.string.members_add_error);
      this.folder = folder;
      this.userIds = userIds;
      this.role = role;
      this.message = message;
   }

   @Override
   protected MembersUpdatedEvent performOperation() throws SyncException {
      SyncClientManager.getClient(folder.getServerAccountId()).getSharingService().addMembers(folder.getId(), userIds, role, message);
      return new MembersUpdatedEvent(folder);
   }

   @Override
   protected SyncAsyncTaskFailure handle(SyncException e) {
      if (e instanceof UserAlreadyHasPermissionException) {
         // The plural message is used when more than one id was sent; for example, two ids give
         // members_add_error_already_member_multiple, while one id or an empty list gives the
         // single form.
         int errorRes = (userIds.size() > 1) ? R.string.members_add_error_already_member_multiple : R.string.members_add_error_already_member_single;
         return new SyncAsyncTaskFailure(errorRes, e);
      }      
      return super.handle(e);
   }
}
