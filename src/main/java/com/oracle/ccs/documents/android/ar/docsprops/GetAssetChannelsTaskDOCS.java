/*
 * Fetches the channels of one asset in the background through the sync client for the asset's
 * server account, and returns them in an AssetChannelsRetrievedEvent. The published flag is passed
 * to the service and copied into the event, so subscribers can tell which list they received.
 */
package com.oracle.ccs.documents.android.ar.docsprops;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.Channel;
import oracle.webcenter.sync.exception.SyncException;

public class GetAssetChannelsTaskDOCS extends SyncClientAsyncTask<AssetChannelsRetrievedEvent> {
	private final Asset asset;
	private final boolean getPublishedChannels;

	public static void createAndExecute(final Asset asset, final boolean getPublishedChannels) {
		// The constructor is private, so this is the only way to start the task; each call starts
		// a new concurrent run.
		new GetAssetChannelsTaskDOCS(asset, getPublishedChannels).executeConcurrent();
	}

	private GetAssetChannelsTaskDOCS(final Asset asset, final boolean getPublishedChannels) {
		super(R.string.ar_get_assets_channels_error);
		this.asset = asset;
		this.getPublishedChannels = getPublishedChannels;
	}

	@Override
	protected AssetChannelsRetrievedEvent performOperation() throws SyncException {
	    // Uses the client for the asset's own server account, not the default client.
	    final List<Channel> channels = SyncClientManager.getClient(asset.getServerAccountId())
	        .getAssetRepositoryService().getAssetChannels(asset.getId(), getPublishedChannels);
	    return new AssetChannelsRetrievedEvent(asset, channels, getPublishedChannels);
	}
}
