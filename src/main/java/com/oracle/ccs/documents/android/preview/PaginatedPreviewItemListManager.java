package com.oracle.ccs.documents.android.preview;

import android.content.Context;
import android.view.View;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.item.AbstractItemListManager;

import java.io.Serializable;
import java.util.Collections;

import oracle.webcenter.sync.client.FolderBrowseRequest;
import oracle.webcenter.sync.client.ItemsService;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.impl.IdMapper;

/**
 * This item list manager is a extension of a normal item list manager used explicitly for the paginated preview
 * functionality. It fetches Files only and nothing else
 */
public final class PaginatedPreviewItemListManager extends AbstractItemListManager implements Serializable {

    private final PaginatedPreviewItemListManagerEventHandler eventHandler = new PaginatedPreviewItemListManagerEventHandler(this);

    /**
     * Takes folder, paging, parent and request state from listManager so preview continues where
     * that list left off. Only file ids are kept.
     */
    public PaginatedPreviewItemListManager(final Context context, final AbstractItemListManager listManager) {
        super(context, listManager.getFolderResourceId(), listManager.getPageSize(), listManager.getExpiry());

        this.parentFolder = listManager.getParentFolder();
        this.endOfFetch = listManager.isFetchDone();
        this.requestContext = listManager.getRequestContext();

        // we're only interested in files.
        for (ResourceId resourceId : listManager.getResourceIds()) {
            if (IdMapper.isFileId(resourceId.id)) {
                this.resourceIds.add(resourceId);
            }
        }

        // reverse the order of the files if we have a right to left (RTL) layout
        boolean isRTL = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // In RTL layouts the file ids are reversed, so index 0 holds the last file of the source
        // list.
        if (isRTL) {
            Collections.reverse(this.resourceIds);
        }

        // The registered handler holds this manager and refreshes it when files are deleted or
        // moved out of its folder, until the preview takes it off the bus when it is destroyed.
        BusProvider.eventBus().register(eventHandler);
    }

    /**
     * Takes the handler off the shared bus, so the bus no longer keeps and refreshes this manager.
     */
    public void unregisterEventHandler() {
        BusProvider.eventBus().unregister(eventHandler);
    }

    @Override
    protected boolean isManagerManagedByAdministrator() {
        return false;
    }

    @Override
    protected ItemList executeGetItemsRequest(FolderBrowseRequest folderBrowseRequest) throws SyncException {
        // Server results are limited to files, matching the file-only filter applied in the
        // constructor.
        folderBrowseRequest.type("file");

        SyncClient client = SyncClientManager.getClient(getAccountId());
        ItemsService itemsService = client.getItemsService();
        ItemList itemList;

        String folderId = getFolderResourceId().id;
        // These special folder ids are fetched as personal items rather than as folder contents.
        if (folderId.equals("@cloudHome")
                || folderId.equals("@me")
                || folderId.equals("@sharedWithMe")) {
            itemList = itemsService.getPersonalItems(folderBrowseRequest);
        } else {
            itemList = itemsService.getFolderItems(folderBrowseRequest);
        }

        client.getFavoritesService().markFavorites(itemList.getItems());
        return itemList;
    }
}
