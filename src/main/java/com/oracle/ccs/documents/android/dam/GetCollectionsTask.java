/*
 * Fetches one page of collections for an account with a folder browse request and wraps the result
 * in a CollectionsRetrievedEvent. getCollections starts a task on the concurrent executor for the
 * first page. The static getCollectionsItemList sends the request itself without starting a task,
 * so other code can get a page with any offset and limit.
 */
package com.oracle.ccs.documents.android.dam;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.FolderBrowseRequest;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.exception.SyncException;

/**
 * This class retrieves collections.
 */
public class GetCollectionsTask extends SyncClientAsyncTask<CollectionsRetrievedEvent>
{
    private final String accountId;
    private final int offset;
    private final int limit;

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Creates and executes a task to retrieve the collections.
     * @param accountId the account id.
     */
    public static void getCollections(String accountId) {
        // Offset 0 and limit 10 ask for the first page of at most ten collections; this entry
        // point cannot ask for later pages.
        new GetCollectionsTask(accountId, 0, 10).executeConcurrent();
    }

    private GetCollectionsTask(String accountId, int offset, int limit)
    {
        super(R.string.digital_assets_get_collections_error);
        this.accountId = accountId;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    protected CollectionsRetrievedEvent performOperation() throws SyncException
    {
        // A SyncException from the request propagates out, so no event is built on failure.
        ItemList itemList = getCollectionsItemList(accountId, offset, limit);
        return new CollectionsRetrievedEvent(itemList);
    }

    public static ItemList getCollectionsItemList(String accountId, int offset, int limit){
        FolderBrowseRequest folderBrowseRequest = FolderBrowseRequest.browse();
        // Only pagination is set, so the browse uses the request's defaults for everything else.
        folderBrowseRequest.pagination(offset, limit);
        return SyncClientManager.getClient(accountId).getCollectionsService().getCollections(folderBrowseRequest);
    }

}
