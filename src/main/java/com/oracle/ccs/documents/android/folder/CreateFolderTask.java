/*
 * Creates a folder on the server in the background and reports the result as an ItemCreatedEvent.
 * createFolder fills a local Folder with the name, the description, and the parent's account and
 * id, then starts the task with the caller's request context. performOperation sends that folder
 * to the items service of the account's client. handle maps four expected server failures to
 * specific messages and leaves the rest to the base class, whose default message is
 * folder_create_default_error.
 */
package com.oracle.ccs.documents.android.folder;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.item.async.ItemCreatedEvent;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.ConflictResolutionMethod;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.InvalidNameException;
import oracle.webcenter.sync.exception.ResourceAlreadyExistsException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;

public final class CreateFolderTask extends SyncClientAsyncTask<ItemCreatedEvent> {
   public static void createFolder(String name, String description, ResourceId parentResourceId, RequestContext requestContext) {
      Folder pendingFolder = new Folder();
      pendingFolder.setName(name);
      pendingFolder.setDescription(description);
      // The account and parent come from the parent's resource id, so the new folder is always
      // created in the same account as its parent.
      pendingFolder.setServerAccountId(parentResourceId.serverAccountId);
      pendingFolder.setParentId(parentResourceId.id);

      CreateFolderTask createFolder = new CreateFolderTask(pendingFolder);
      createFolder.setRequestContext(requestContext);
      createFolder.executeConcurrent();
   }

   private final Folder pendingFolder;

   private CreateFolderTask(Folder pendingFolder) {
      super(R.string.folder_create_default_error);
      this.pendingFolder = pendingFolder;
   }

   @Override
   protected ItemCreatedEvent performOperation() throws SyncException {
      SyncClient syncClient = SyncClientManager.getClient(pendingFolder.getServerAccountId());
      // FailDuplicates makes a name clash fail instead of being resolved; that failure arrives as
      // ResourceAlreadyExistsException and is mapped in handle. The event carries the folder
      // returned by the server, not pendingFolder.
      Folder newFolder = syncClient.getItemsService().createFolder(pendingFolder, ConflictResolutionMethod.FailDuplicates);
      return new ItemCreatedEvent(newFolder);
   }
   
   @Override
   protected SyncAsyncTaskFailure handle(SyncException e) {
      int errorResourceId;
      
      // The types are tested top to bottom and the first match picks the message; a
      // ResourceNotFoundException here is reported as the parent folder being missing.
      if (e instanceof ResourceAlreadyExistsException) {
         errorResourceId = R.string.folder_create_error_item_already_exists;
      } else if (e instanceof ResourceNotFoundException) {
         errorResourceId = R.string.folder_create_error_parent_not_found;
      } else if (e instanceof InvalidNameException) {
         errorResourceId = R.string.folder_error_invalid_name;
      } else if (e instanceof AccessDeniedException) {
         errorResourceId = R.string.folder_create_error_no_perm;
      } else {
         // An exception that matches none of the types gets no local message and goes straight to
         // the base handling.
         return super.handle(e);
      }
      
      return new SyncAsyncTaskFailure(errorResourceId, e);
   }
}
