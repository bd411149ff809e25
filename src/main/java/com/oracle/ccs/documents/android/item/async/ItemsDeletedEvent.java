package com.oracle.ccs.documents.android.item.async;

import com.oracle.ccs.documents.android.item.ItemsDeletedCallback;

import java.util.List;

import oracle.webcenter.sync.data.Item;

/**
 * The event to notify listeners that an item has been deleted or moved
 * to trash.
 */
public final class ItemsDeletedEvent extends ItemsDeletedCallback {
    /**
     * Indicates if the event notifies a delete from trash operation.
     */
    public final boolean deletedFromTrash;
    
    /**
     * Indicates the id of the asynchronous job executed for deleting items from trash.
     */
    public String jobId;
    
    /**
     * Indicates the status of the asynchronous job executed for deleting items from trash.
     */
    public String deleteJobStatus;
    
    /**
     * True only from the four-argument constructor, and the translation flags carry meaning only
     * then.
     */
    public final boolean assetReposAction;
    public boolean deleteAllTranslations;
    public boolean deleteMasterTranslation;
    
    public ItemsDeletedEvent(List<? extends Item> items, boolean deletedFromTrash) {
        super(items);
        this.deletedFromTrash = deletedFromTrash;
        assetReposAction = false;
    }
    
    /**
     * Form used for a delete-from-trash job: deletedFromTrash is forced to true. jobId and
     * deleteJobStatus are set only here and stay null otherwise.
     */
    public ItemsDeletedEvent(List<? extends Item> items, String jobId, String deleteStatus) {
        super(items);
        this.deletedFromTrash = true;
        assetReposAction = false;
        this.jobId = jobId;
        this.deleteJobStatus = deleteStatus;
    }

    public ItemsDeletedEvent(Item item, boolean deletedFromTrash) {
        super(item);
        this.deletedFromTrash = deletedFromTrash;
        assetReposAction = false;
    }
    
    /**
     * Asset-path form. deletedFromTrash is echoed from the task but was not sent to the asset
     * service.
     */
    public ItemsDeletedEvent(List<? extends Item> items, boolean deletedFromTrash, boolean deleteAllTranslations, boolean deleteMasterTranslation) {
        super(items);
        this.deletedFromTrash = deletedFromTrash;
        assetReposAction = true;
        this.deleteAllTranslations = deleteAllTranslations;
        this.deleteMasterTranslation = deleteMasterTranslation;
    }
}
