/*
 * Fetches the collections of one asset in the background through the sync client for the asset's
 * server account, and returns them paired with the asset so that AssetPropertiesFragment can match
 * them to its item.
 */
package com.oracle.ccs.documents.android.ar.docsprops;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.data.ARCollection;
import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.exception.SyncException;

public class GetAssetCollectionsTaskDOCS extends SyncClientAsyncTask<AssetCollectionsRetrievedEvent> {
	private final Asset asset;

	public static void createAndExecute(final Asset asset) {
		// The constructor is private, so each call here creates and starts a new concurrent task.
		new GetAssetCollectionsTaskDOCS(asset).executeConcurrent();
	}

	private GetAssetCollectionsTaskDOCS(final Asset asset) {
		super(R.string.ar_get_assets_collections_error);
		this.asset = asset;
	}

	@Override
	protected AssetCollectionsRetrievedEvent performOperation() throws SyncException {
	    // Uses the client for the asset's own server account.
	    final List<ARCollection> collections = SyncClientManager.getClient(asset.getServerAccountId()).getAssetRepositoryService()
	            .getAssetCollections(asset.getId());
	    return new AssetCollectionsRetrievedEvent(asset, collections);
	}
}
