/*
 * Implements the trash operations of the sync client as content-server service calls: listing
 * trash contents, moving items into the trash, restoring them, deleting them permanently and
 * emptying the trash, either directly or as a background job. Each method builds a request with
 * idcGET or idcPOST from BaseService, sets the service name and an "items" parameter, executes it,
 * and turns any IdcClientException into a SyncException through exceptionMapper. Most id-taking
 * methods run IdMapper validation before the request is built. Restore calls share restoreItems
 * and processResultsSets, which turn the FolderInfo and FileInfo result sets into Item objects
 * through the client's itemMapper.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.FolderBrowseRequest;
import oracle.webcenter.sync.client.TrashService;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.exception.InvalidIdException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;

public final class TrashServiceImpl extends BaseService implements TrashService
{
   /**
    * Items service from the same client, used here only to build the browse list in getTrashItems.
    */
   private final ItemsServiceImpl documentManager;
   /**
    * Client id mapper that checks ids and their prefixes before the move, delete and restore
    * requests are built.
    */
   private final IdMapper idMapper;

   public TrashServiceImpl(SyncClientImpl syncClient)
   {
      super(syncClient);
      this.documentManager = syncClient.getItemsService();
      this.idMapper = syncClient.idMapper;
   }

   @Override
   public ItemList getTrashItems(FolderBrowseRequest folderBrowseRequest)
   {
      // Trash listing reuses the items service's browse-result handling, with FLD_BROWSE_TRASH as
      // the service.
      IdcRequestBuilder builder = idcGET("FLD_BROWSE_TRASH");
      return documentManager.getBrowseItemList(builder, folderBrowseRequest);
   }
   

   @Override
   public void moveItemToTrash(String childID)
   {
      // The single and varargs overloads all go through the collection overload, so validation and
      // error mapping happen in one place.
      moveItemsToTrash(Collections.singleton(childID));
   }

   @Override
   public void moveItemsToTrash(String... ids)
   {
      moveItemsToTrash(Arrays.asList(ids));
   }

   @Override
   public void moveItemsToTrash(Collection<String> ids)
   {
      idMapper.validateIds(ids);
      try
      {
         IdcRequestBuilder builder = idcPOST("FLD_MOVE_TO_TRASH").param("items", ids);
         // Of the requests in this class, only this move request gets the public-link parameter.
         addPublicLinkParam(builder);
         builder.executeSimple();
      }
      catch (IdcClientException e)
      {
         throw exceptionMapper.createSyncException("Error deleting item", e);
      }
   }

   @Override
   public void deleteVersion(String fileID, String revisionLabel)
   {
      try
      {
         // Trashing one revision reuses FLD_MOVE_TO_TRASH, with a dRevLabel parameter sent
         // alongside the file id.
         IdcRequestBuilder builder = idcPOST("FLD_MOVE_TO_TRASH").param("items", fileID).param("dRevLabel", revisionLabel);
         builder.executeSimple();
      }
      catch (IdcClientException e)
      {
         throw exceptionMapper.createSyncException("Error deleting revision", e);
      }
   }

   @Override
   public Folder restoreFolderFromTrash(String folderId) throws InvalidIdException, ResourceNotFoundException
   {
      // Only ids with the fFolderGUID: prefix are accepted here, and the restore reply must map to
      // exactly one Folder.
      idMapper.validateId(folderId, "fFolderGUID:");
      List<Item> list = restoreItems(Collections.singletonList(folderId));
      // Both zero entries and more than one are reported as not found, for example a reply that
      // holds both a FolderInfo and a FileInfo row.
      if (list == null || list.size() != 1)
      {
         throw new ResourceNotFoundException();
      }

      Item item = list.get(0);
      if (!(item instanceof Folder))
      {
         throw new InvalidIdException();
      }
      else
      {
         return (Folder) item;
      }
   }
   
   @Override
   public File restoreFileFromTrash(String fileId) throws InvalidIdException, ResourceNotFoundException
   {
      // Same checks as restoreFolderFromTrash, but with the fFileGUID: prefix and a File type
      // check.
      idMapper.validateId(fileId, "fFileGUID:");
      List<Item> list = restoreItems(Collections.singletonList(fileId));
      if (list == null || list.size() != 1)
      {
         throw new ResourceNotFoundException();
      }
      
      Item item = list.get(0);
      if (!(item instanceof File))
      {
         throw new InvalidIdException();
      }
      else
      {
         return (File) item;
      }
   }
   
   @Override
   public List<Item> restoreItemsFromTrash(Collection<String> ids) throws InvalidIdException, ResourceNotFoundException
   {
      // Each id may carry either prefix, so files and folders can be restored together in one
      // FLD_RESTORE call.
      for(String id: ids){
         idMapper.validateId(id, "fFileGUID:", "fFolderGUID:");
      }
      return restoreItems(ids);
   }

   private List<Item> restoreItems(Collection<String> ids) throws SyncException
   {
      try
      {
         // The ids are joined into one string with IdMapper.getIdStringFromList, whereas the move
         // and delete calls pass the collection straight to param.
         IdcRequestBuilder builder = idcPOST("FLD_RESTORE").param("items", IdMapper.getIdStringFromList(ids));
         // The builder's service name is passed on to every item mapper call.
         return processResultsSets(builder.executeSimple(), builder.getService());
      }
      catch (IdcClientException e)
      {
         throw exceptionMapper.createSyncException("Error restoring items from the Trash", e);
      }
   }

   private List<Item> processResultsSets(DataBinder dataBinder, String serviceName)
   {
      IdcDataObjectWrapper aWrapper;

      // Output order follows the result sets, not the request: restoring ids [file A, folder B]
      // yields [B, A].
      List<Item> list = new ArrayList<Item>();

      /**
       * Restored folders are listed first, then restored files
       */
      for (DataObject aDataObject : IdcUtils.getResultSetRows(dataBinder, "FolderInfo"))
      {
         aWrapper = new IdcDataObjectWrapper(aDataObject);
         // The third mapper argument is null for both folders and files.
         list.add(syncClient.itemMapper.folderInfo(aWrapper, serviceName,null));
      }

      for (DataObject aDataObject : IdcUtils.getResultSetRows(dataBinder, "FileInfo"))
      {
         aWrapper = new IdcDataObjectWrapper(aDataObject);
         list.add(syncClient.itemMapper.fileInfo(aWrapper, serviceName,null));

      }

      return list;
   }

   @Override
   public void emptyTrash()
   {
      try
      {
         // Sent without useBackgroundThread, unlike emptyTrashAsync, and the response is
         // discarded.
         idcPOST("FLD_EMPTY_TRASH").executeSimple();
      }
      catch (IdcClientException e)
      {
         throw exceptionMapper.createSyncException("Error emptying Trash", e);
      }
   }

   @Override
   public String emptyTrashAsync()
   {
      try
      {
         // With useBackgroundThread set, the JobID value from the response is returned to the
         // caller instead of nothing.
         IdcRequestBuilder builder = idcPOST("FLD_EMPTY_TRASH").param("useBackgroundThread", true);
         DataBinder response = builder.executeSimple();
         return new IdcDataObjectWrapper(response).getString("JobID");
      }
      catch (IdcClientException e)
      {
         throw exceptionMapper.createSyncException("Error emptying Trash asynchronous", e);
      }
   }

   @Override
   public void deleteItemFromTrash(String id)
   {
      deleteItemsFromTrash(Collections.singleton(id));
   }

   @Override
   public void deleteItemsFromTrash(String... ids)
   {
      deleteItemsFromTrash(Arrays.asList(ids));
   }

   @Override
   public void deleteItemsFromTrash(Collection<String> ids) throws InvalidIdException, ResourceNotFoundException
   {
      idMapper.validateIds(ids);
      try
      {
         // Permanently deletes items already in the trash, with the same validation and error
         // mapping as moveItemsToTrash but without the public-link parameter.
         IdcRequestBuilder builder = idcPOST("FLD_DELETE_FROM_TRASH").param("items", ids);
         builder.executeSimple();
      }
      catch (IdcClientException e)
      {
         throw exceptionMapper.createSyncException("Error deleting item", e);
      }
   }

   @Override
   public String deleteItemFromTrashAsync(String id)
   {
      return deleteItemsFromTrashAsync(Collections.singleton(id));
   }

   @Override
   public String deleteItemsFromTrashAsync(String... ids)
   {
      return deleteItemsFromTrashAsync(Arrays.asList(ids));
   }

   @Override
   public String deleteItemsFromTrashAsync(Collection<String> ids) throws InvalidIdException, ResourceNotFoundException
   {
      idMapper.validateIds(ids);
      try
      {
         // Same request as deleteItemsFromTrash plus useBackgroundThread, and it returns the JobID
         // from the response.
         IdcRequestBuilder builder = idcPOST("FLD_DELETE_FROM_TRASH").param("items", ids).param("useBackgroundThread", true);
         DataBinder response = builder.executeSimple();
         return new IdcDataObjectWrapper(response).getString("JobID");
      }
      catch (IdcClientException e)
      {
         throw exceptionMapper.createSyncException("Error emptying Trash asynchronous", e);
      }
   }
}
