package com.oracle.ccs.documents.android.preview;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.item.AbstractItemListManager;
import com.oracle.ccs.documents.android.item.async.ItemsDeletedEvent;
import com.oracle.ccs.documents.android.item.async.ItemsMovedEvent;
import com.squareup.otto.Subscribe;

import oracle.webcenter.sync.client.ItemsService;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang3.StringUtils;

/**
 * This event handler listens to item change events to ensure the underlying resource Items stay in-sync with the
 * activity. When files are deleted from or moved out of the managed folder, the underlying item list is refreshed.
 */
@SuppressWarnings({"unused", "MethodMayBeStatic"})
public class PaginatedPreviewItemListManagerEventHandler {

    private AbstractItemListManager listManager;

    public PaginatedPreviewItemListManagerEventHandler(AbstractItemListManager listManager) {
        this.listManager = listManager;
    }

    @Subscribe
    public void onItemDeleted(ItemsDeletedEvent event) {
        ResourceId listManagerFolderResourceId = listManager.getFolderResourceId();
        String folderId = listManagerFolderResourceId.id;
        int deleted = 0;
        for (Item item : event.items) {
            boolean skip = false;
            ResourceId parentResourceId = item.getParentResourceId();
            // Items with no parent, or with a parent on another account, are never counted.
            if(parentResourceId==null)
                skip = true;
            else if (!StringUtils.equals(
                    listManagerFolderResourceId.serverAccountId,
                    parentResourceId.serverAccountId))
                skip = true;

            if (skip) {
                // The list manager currently operates with one account, hence if the parent resource is bound to another
                // account, we can safely ignore this file.
                continue;
            }

            if (StringUtils.equals(folderId, parentResourceId.id)) {
                deleted++;
            } else {
                String accountId = parentResourceId.serverAccountId;
                // check folder's aliases if it's actually the parent folder
                ItemsService service = SyncClientManager.getClient(accountId).getItemsService();
                // Each matching alias adds one, so an item counts once per alias that equals the
                // folder id.
                for (String server : service.reverseLookupFolderAliases(parentResourceId.id)) {
                    if (StringUtils.equals(server, folderId)) {
                        deleted++;
                    }
                }
            }
        }

        // If items were deleted from the underlying parent resource id, refresh the item list.
        if (listManager.getResourceIds().size() > deleted && deleted > 0) {
            listManager.refresh();
        }
    }

    @Subscribe
    public void onItemsMoved(ItemsMovedEvent event) {
        int deleted = 0;
        for (Item sourceItem : event.sourceItems) {
            // A moved item counts when its old parent equals the parent folder's resource id.
            if (sourceItem.getParentResourceId().equals(listManager.getParentFolder().getResourceId())) {
                deleted++;
            }
        }

        // Same as ItemDeletedEvent.
        if (listManager.getResourceIds().size() > deleted && deleted > 0) {
            listManager.refresh();
        }
    }
}
