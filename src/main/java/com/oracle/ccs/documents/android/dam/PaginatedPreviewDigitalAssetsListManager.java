package com.oracle.ccs.documents.android.dam;

import android.content.Context;

import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.preview.PaginatedPreviewItemListManagerEventHandler;

/**
 * Specialized {@link com.oracle.ccs.documents.android.dam.DigitalAssetsListManager} used during preview.
 */

public class PaginatedPreviewDigitalAssetsListManager extends DigitalAssetsListManager {

    private final PaginatedPreviewItemListManagerEventHandler eventHandler = new PaginatedPreviewItemListManagerEventHandler(this);

    /**
     * Copies paging, sort, parent folder, request context, resource ids and search filters from
     * the source manager, so the preview works on the same result set.
     */
    public PaginatedPreviewDigitalAssetsListManager(Context context, DigitalAssetsListManager digitalAssetsListManager) {
        super(context, digitalAssetsListManager.getFolderResourceId());
        pageSize = digitalAssetsListManager.getPageSize();
        parentFolder = digitalAssetsListManager.getParentFolder();
        sort = digitalAssetsListManager.getSort();
        // Replaces the fetch-done flag that the super constructor set to true with the source's
        // value.
        endOfFetch = digitalAssetsListManager.isFetchDone();
        requestContext = digitalAssetsListManager.getRequestContext();
        resourceIds = digitalAssetsListManager.getResourceIds();
        setKeyword(digitalAssetsListManager.getKeyword());
        setDocTypes(digitalAssetsListManager.getDocTypes());
        setStatuses(digitalAssetsListManager.getStatuses());
        setCollectionId(digitalAssetsListManager.getCollectionId());
        // Registers a handler bound to this manager on the shared event bus, until the preview
        // takes it off the bus when it is destroyed.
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
}
