package com.oracle.ccs.documents.android.ar.devonly.search;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.util.Utils;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.client.AssetRepositoryService;
import oracle.webcenter.sync.data.ARCollection;
import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.exception.SyncException;

import org.apache.commons.lang3.StringUtils;

/**
 * Task to update an Asset's collections. Since add and remove are separate API's, this Task compares the new and the prior
 * collections data.
 */
public final class UpdateAssetsCollectionsTask extends SyncClientAsyncTask<AssetsCollectionsUpdatedEvent>
{
    /**
     * Its collections are the baseline the new list is compared against.
     */
    private final Asset originalAsset;
    private final List<ARCollection> newValueList;

    public static void createAndExecute(Asset asset, List<ARCollection> newValue)
    {
        final UpdateAssetsCollectionsTask task = new UpdateAssetsCollectionsTask(asset, newValue);
        task.executeConcurrent();
    }

    private UpdateAssetsCollectionsTask(Asset asset, List<ARCollection> newValueList)
    {
        super(R.string.ar_update_asset_collections_error);
        this.originalAsset = asset;
        this.newValueList = newValueList;
    }

    @Override
    protected AssetsCollectionsUpdatedEvent performOperation() throws SyncException
    {
        // Take the original asset and collections and compare to new one
        // and grab just those that need to be added, ones that need to
        // be removed and call the respective API's

        final ArrayList<String>[] idsToAddAndRemove = Utils.determineIdsToAddAndRemove(originalAsset.getARCollections(), newValueList);

        // Index 0 holds ids to add, index 1 ids to remove; each is joined with commas, e.g.
        // "c1","c2" becomes "c1,c2".
        final String idsToAdd = StringUtils.join(idsToAddAndRemove[0], ",");
        final String idsToRemove = StringUtils.join(idsToAddAndRemove[1], ",");

        // The add runs before the remove. Each call is skipped when its list is empty or blank. If
        // the remove throws, the add already made stays.
        final AssetRepositoryService service = SyncClientManager.getClient(SyncClientManager.getClient().getServerAccountId()).getAssetRepositoryService();

        // Add first then remove
        if (StringUtils.stripToNull(idsToAdd) != null)
            service.addAssetToCollections(originalAsset.getRepositoryId(), originalAsset.getId(), idsToAdd);
        if (StringUtils.stripToNull(idsToRemove) != null)
            service.removeAssetFromCollections(originalAsset.getId(), idsToRemove);

        // The asset is re-read after the changes; its repository id and name are then set from the
        // original asset.
        final Asset newAssetReturned = service.getAssetInfo(originalAsset.getId());
        newAssetReturned.setRepositoryId(originalAsset.getRepositoryId());
        newAssetReturned.setRepositoryName(originalAsset.getRepositoryName());

        // The event carries both the prior asset and the refreshed one.
        return new AssetsCollectionsUpdatedEvent(originalAsset, newAssetReturned);
    }
}
