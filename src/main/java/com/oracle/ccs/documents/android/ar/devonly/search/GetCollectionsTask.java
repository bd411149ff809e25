/*
 * Fetches one page of AR collections for a repository and returns them wrapped in an
 * ARCollectionsRetrievedEvent. createAndExecute is the only public way to build the task and
 * always asks for the first page. performOperation sends the paginated request through the asset
 * repository service of the current account's client.
 */
package com.oracle.ccs.documents.android.ar.devonly.search;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.ARPaginatedFilteredRequest;
import oracle.webcenter.sync.data.ARCollection;
import oracle.webcenter.sync.data.ARCollectionList;
import oracle.webcenter.sync.exception.SyncException;

public class GetCollectionsTask extends SyncClientAsyncTask<ARCollectionsRetrievedEvent> {

    private final int offset;
    private final int limit;
    private final String repositoryId;

    public static void createAndExecute(String repositoryId) {
        // Example: offset 0 and limit 10 request the first ten collections only.
        new GetCollectionsTask(repositoryId, 0, 10).executeConcurrent();
    }

    private GetCollectionsTask(String repositoryId, int offset, int limit) {
        // Passes the error string resource the base task works with.
        super(R.string.digital_assets_get_collections_error);
        this.offset = offset;
        this.limit = limit;
        this.repositoryId = repositoryId;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    @Override
    protected ARCollectionsRetrievedEvent performOperation() throws SyncException {
        ARPaginatedFilteredRequest request = new ARPaginatedFilteredRequest<>(repositoryId);
        request.pagination(offset, limit);
        // Looks up the client by the server account id of the default client, then asks its asset
        // repository service for the page.
        ARCollectionList results = SyncClientManager.getClient(SyncClientManager.getClient().getServerAccountId())
                .getAssetRepositoryService().getARCollections(request);
        return new ARCollectionsRetrievedEvent(results);
    }
}
