/*
 * Deletes items either through the trash workflow or as repository assets, chosen by the
 * assetReposAction flag fixed at construction. For ordinary items, the delete flag decides between
 * moving them to the trash and permanently removing them from it. Permanent removal starts a
 * server job and blocks until the folder jobs service reports its final status. The asset path
 * deletes by plain ids and passes on the two translation flags, which must be set through their
 * setters before the task runs. Both paths return an ItemsDeletedEvent, and handle gives lock
 * conflicts their own messages.
 */
package com.oracle.ccs.documents.android.item.async;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.client.TrashService;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.Resource;
import oracle.webcenter.sync.exception.ItemAlreadyReservedException;
import oracle.webcenter.sync.exception.SyncException;

import org.apache.commons.lang.StringUtils;

/**
 * Async task that delete an item
 */
public class DeleteItemTask extends SyncClientAsyncTask<ItemsDeletedEvent> {
    private final List<Item> items;
    private final boolean deleteItemFromTrash;
    private final boolean assetReposAction;
    /**
     * Read only by the asset path; it stays false unless setDeleteAllTranslations is called before
     * the task runs.
     */
    private boolean deleteAllTranslations;
    private boolean deleteMasterTranslation;
    
    /**
     * Two-argument form for ordinary items, with the asset path turned off.
     */
    public DeleteItemTask(List<Item> items, boolean delete) {
        this(items, delete, false);
    }
    
    /**
     * Constructor.
     * 
     * @param items The {@link Item}s to delete.
     * @param delete Whether to delete the item from the trash ({@code true}), 
     * or move it to the trash ({@code false}).
     */
    public DeleteItemTask(List<Item> items, boolean delete, boolean assetReposAction) {
        super(R.string.delete_item_error_generic);
        this.items = items;
        deleteItemFromTrash = delete;
        this.assetReposAction = assetReposAction;
    }

    public void setDeleteAllTranslations(boolean deleteAllTranslations) {
        this.deleteAllTranslations = deleteAllTranslations;
    }
    
    public void setDeleteMasterTranslation(boolean deleteMasterTranslation) {
        this.deleteMasterTranslation = deleteMasterTranslation;
    }
    
    @Override
    protected ItemsDeletedEvent performOperation() throws SyncException {
        if(assetReposAction)
            return performOperationAssets();
        else return performOperationItems();
    }
    
    private ItemsDeletedEvent performOperationItems() throws SyncException {
        // The account and the resolved ids are taken from the whole list, so one service call
        // covers every item.
        String accountId =  Resource.getAccountId(items);
        List<String> resIds = Item.getResolvedIds(items);
        final TrashService trashService = SyncClientManager.getClient(accountId).getTrashService();
        if (deleteItemFromTrash) {
            final String jobId = trashService.deleteItemsFromTrashAsync(resIds);
            // Waits on the job id returned above, so this method does not return until the server
            // job reaches a final status.
            String status = SyncClientManager.getClient(accountId).getFolderJobsService().waitForCompleteBackgroundFolderJobStatus(jobId);
            // Only a status ending in COMPLETE, compared case-insensitively, counts as success;
            // any other status is raised as a SyncException and so reaches handle.
            if (StringUtils.endsWithIgnoreCase(status, "COMPLETE")) {
                return new ItemsDeletedEvent(items, jobId, status);
            } else {
                //notification of delete failed
                throw new SyncException();
            }
        } else {
            trashService.moveItemsToTrash(resIds);
            // Moving to the trash starts no job, so the event carries only the items and false for
            // deletedFromTrash.
            return new ItemsDeletedEvent(items, deleteItemFromTrash);
        }     
        
    }
    
    private ItemsDeletedEvent performOperationAssets() throws SyncException {
        String accountId =  Resource.getAccountId(items);
        // Assets are deleted by their plain ids, not by the resolved ids that the trash path uses.
        List<String> ids = Resource.getIds(items);
        SyncClientManager.getClient(accountId).getAssetRepositoryService().deleteAssets(ids, deleteAllTranslations, deleteMasterTranslation);
        return new ItemsDeletedEvent(items, deleteItemFromTrash, deleteAllTranslations, deleteMasterTranslation);
    }

    @Override
    protected SyncAsyncTaskFailure handle(SyncException exception) {
        if (exception instanceof ItemAlreadyReservedException) {
            // With exactly one item the message can be specific; with several items, one generic
            // locked-items message is used.
            if (items.size() == 1 ) {
                Item item =  items.get(0);
               
                // we req the file again, so we know the lock user
                if(item.isFile()) {
                    try {
                        // The file is fetched again at its revision so the message can name the
                        // user holding the reservation; if that lookup or the formatting fails,
                        // the catch falls back to a message without the name.
                        File file = SyncClientManager.getClient(item.getServerAccountId()).getItemsService().getFile(item.getResolvedId(), ((File) item).getRevisionId());
                        String msg = GlobalContext.getContext().getString(R.string.delete_locked_file_cant_delete_with_lock_user, file.getName(), file.getReservedBy().getName());
                        return new SyncAsyncTaskFailure(msg, exception);
                    } catch (Exception e) {
                        return new SyncAsyncTaskFailure(R.string.delete_locked_file_cant_delete, e);
                    }
                }
                else {
                    return new SyncAsyncTaskFailure(R.string.delete_folder_with_locked_files_error, exception);
                }
                   
            } else {
                return new SyncAsyncTaskFailure(R.string.delete_item_error_items_locked, exception);
            }
        }

        return super.handle(exception);
    }
}
