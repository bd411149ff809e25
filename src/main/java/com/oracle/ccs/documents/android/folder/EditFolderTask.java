/*
 * Updates a folder's name and description on the server and reports the refreshed folder in an
 * ItemsUpdatedEvent. editFolder starts the task with the original folder, a Folder carrying the
 * new values, and the caller's request context. performOperation makes three calls in order on the
 * client for the original folder's account: update by id, fetch the folder again, and mark
 * favorites on the fetched copy. handle maps six known failures to specific messages and passes
 * the rest to the base class.
 */
package com.oracle.ccs.documents.android.folder;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.item.async.ItemsUpdatedEvent;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Collections;

import oracle.webcenter.sync.client.ItemsService;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.InvalidNameException;
import oracle.webcenter.sync.exception.ItemAlreadyReservedException;
import oracle.webcenter.sync.exception.ResourceAlreadyExistsException;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;

public final class EditFolderTask extends SyncClientAsyncTask<ItemsUpdatedEvent> {
   public static void editFolder(Folder oldFolder, Folder pendingFolder, RequestContext requestContext) {
      EditFolderTask editFolder = new EditFolderTask(oldFolder, pendingFolder);
      editFolder.setRequestContext(requestContext);
      editFolder.executeConcurrent();
   }

   private final Folder oldFolder;
   private final Folder pendingFolder;

   private EditFolderTask(Folder oldFolder, Folder pendingFolder) {
      super(R.string.folder_edit_default_error);
      this.oldFolder = oldFolder;
      this.pendingFolder = pendingFolder;
   }

   @Override
   protected ItemsUpdatedEvent performOperation() throws SyncException {
      SyncClient syncClient = SyncClientManager.getClient(oldFolder.getServerAccountId());
      ItemsService itemsService = syncClient.getItemsService();

      // The id and account come from oldFolder; pendingFolder supplies only the changed fields.
      itemsService.updateFolder(oldFolder.getId(), pendingFolder);
      
      // TODO: We can do this on the server.
      Folder newFolder = itemsService.getFolder(oldFolder.getId());
      // This runs on the re-fetched copy, after the update, so the folder placed in the event
      // carries the server's current values with its favorite state marked.
      syncClient.getFavoritesService().markFavorites(Collections.singletonList(newFolder));

      return new ItemsUpdatedEvent(newFolder);
   }

   @Override
   protected SyncAsyncTaskFailure handle(SyncException e) {
      int errorResourceId;
      
      if (e instanceof ResourceAlreadyExistsException) {
         errorResourceId = R.string.folder_edit_error_item_already_exists;
      } else if (e instanceof InvalidNameException) {
         errorResourceId = R.string.folder_error_invalid_name;
      } else if (e instanceof ResourceIsInTrashException) {
         // This check comes before the not-found case, so a folder in the trash gets its own
         // message even if the trash exception is a kind of not-found exception.
         errorResourceId = R.string.folder_edit_error_in_trash;
      } else if (e instanceof ResourceNotFoundException) {
         errorResourceId = R.string.folder_edit_error_not_found;
      } else if (e instanceof AccessDeniedException) {
         errorResourceId = R.string.folder_edit_error_no_perm;
      } else if (e instanceof ItemAlreadyReservedException) {
         // A reserved item makes the update fail, and the message for that case refers to locked
         // files in the folder.
         errorResourceId = R.string.rename_folder_with_locked_files_error;
      } else {
         return super.handle(e);
      }
      
      return new SyncAsyncTaskFailure(errorResourceId, e);
   }
}
