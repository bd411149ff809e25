/*
 * Fetches one page of channels from the asset repository service of the current default account
 * and returns it as a ChannelsRetrievedEvent.
 */
package com.oracle.ccs.documents.android.ar.docsprops;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.PaginatedFilteredRequest;
import oracle.webcenter.sync.data.ChannelList;
import oracle.webcenter.sync.exception.SyncException;

public class GetChannelsTaskDOCS extends SyncClientAsyncTask<ChannelsRetrievedEvent> {
	private final int offset;
	private final int limit;

	public static void getChannels(String filter) {
		// Requests the first page of ten channels, with offset 0 and limit 10.
		new GetChannelsTaskDOCS(0, 10).executeConcurrent();
	}

	private GetChannelsTaskDOCS(final int offset, final int limit) {
		super(R.string.ar_get_channels_error);
		this.offset = offset;
		this.limit = limit;
	}

	public int getOffset() {
		return offset;
	}

	public int getLimit() {
		return limit;
	}

	@Override
	protected ChannelsRetrievedEvent performOperation() throws SyncException {
	    final PaginatedFilteredRequest request = new PaginatedFilteredRequest<>();
	    // The pagination window comes from the fields; for example, offset 0 and limit 10 asks for
	    // channels 1 through 10.
	    request.pagination(offset, limit);
	    // The client is looked up by the server account id of the default client.
	    final ChannelList channels = SyncClientManager
	        .getClient(SyncClientManager.getClient().getServerAccountId())
	        .getAssetRepositoryService().getChannels(request);
	    return new ChannelsRetrievedEvent(channels);
	}
}
