/*
 * Changes on the server whether a folder's sharing includes external users, then reports an
 * ExternalUserAccessChangedEvent. The static disableExternalAcccess builds the task and starts it.
 * performOperation passes the folder id and the flag to the sharing service of the folder's
 * account. Failures go to the base handling, with folder_external_user_access_error as the default
 * message.
 */
package com.oracle.ccs.documents.android.folder;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.exception.SyncException;

public class EditFolderExternalUserAccessTask extends SyncClientAsyncTask<ExternalUserAccessChangedEvent> {

   public static void disableExternalAcccess(Folder folder, boolean disableExtUserAccess) {
      EditFolderExternalUserAccessTask editFolderExternalUserAccess = new EditFolderExternalUserAccessTask(folder,disableExtUserAccess);
      editFolderExternalUserAccess.executeConcurrent();
   }

   private final Folder folder;
   private final boolean disableExternalUserAccess;


   private EditFolderExternalUserAccessTask(Folder folder, boolean disableExternalUserAccess) {
      super(R.string.folder_external_user_access_error);
      this.folder = folder;
      this.disableExternalUserAccess = disableExternalUserAccess;
   }

   @Override
   protected ExternalUserAccessChangedEvent performOperation() throws SyncException {
      // The boolean is passed through as given. The event carries the same folder object that was
      // passed in, not a copy fetched again after the change.
      SyncClientManager.getClient(folder.getServerAccountId()).getSharingService().editFolderSharingExternalUsers(folder.getId(), disableExternalUserAccess);
      
      return new ExternalUserAccessChangedEvent(folder);
   }

   @Override
   protected SyncAsyncTaskFailure handle(SyncException e) {
      return super.handle(e);
   }
}
