/*
 * Fetches one page of asset repositories for an account on a background task, optionally limited
 * to a minimum share role, and returns the page as a RepositoriesRetrievedEvent. The static
 * getRepositories methods build a task and start it with executeConcurrent. performOperation then
 * calls getRepositoriesItemList, which builds a paginated BrowseRepositoriesRequest and sends it
 * through the account's asset repository service. When the task finishes, the success and failure
 * hooks forward to the optional callback. The static getRepositoriesItemList can also be called
 * directly for a synchronous fetch.
 */
package com.oracle.ccs.documents.android.ar.devonly.search;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.BrowseRepositoriesRequest;
import oracle.webcenter.sync.data.RepositoryList;
import oracle.webcenter.sync.data.ShareRole;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Task to get repositories.
 */
public class GetRepositoriesTask extends SyncClientAsyncTask<RepositoriesRetrievedEvent>
{
    private final String accountId;
    private final int offset;
    private final int limit;
    private final ShareRole minRole;
    public GetRepositoriesTaskCallback callback;

    public static void getRepositories(String accountId)
    {
        // This variant always asks for the first page of ten repositories, with no role filter and
        // no callback, so only the base class success and failure handling runs.
        final int firstEntry = 0;
        final int numberOfItemsPerPage = 10;
        final GetRepositoriesTask task = new GetRepositoriesTask(accountId, firstEntry, numberOfItemsPerPage);
        task.executeConcurrent();
    }

    /**
     * Returns the started task so the caller can keep a handle on it; with a null callback,
     * failures fall back to the base class handling.
     */
    public static SyncClientAsyncTask getRepositories(String accountId, ShareRole minRole, int offset, int limit, GetRepositoriesTaskCallback callback)
    {
        final GetRepositoriesTask task = new GetRepositoriesTask(accountId, minRole, offset, limit, callback);
        task.executeConcurrent();
        return task;
    }

    private GetRepositoriesTask(String accountId, int offset, int limit)
    {
        this(accountId, null, offset, limit, null);
    }

    private GetRepositoriesTask(String accountId, ShareRole minRole, int offset, int limit, GetRepositoriesTaskCallback callback)
    {
        // The base task uses this string resource as its failure message.
        super(R.string.ar_get_repositories_error);
        this.accountId = accountId;
        this.minRole = minRole;
        this.offset = offset;
        this.limit = limit;
        this.callback = callback;
    }

    public int getOffset()
    {
        return offset;
    }

    public int getLimit()
    {
        return limit;
    }

    public ShareRole getMinRole()
    {
        return minRole;
    }

    @Override
    protected RepositoriesRetrievedEvent performOperation() throws SyncException
    {
        final RepositoryList repositoriesItemList = getRepositoriesItemList(accountId, offset, limit, minRole);
        return new RepositoriesRetrievedEvent(repositoriesItemList);
    }

    public static RepositoryList getRepositoriesItemList(String accountId, int offset, int limit)
    {
        return getRepositoriesItemList(accountId, offset, limit, null);
    }

    public static RepositoryList getRepositoriesItemList(String accountId, int offset, int limit, ShareRole minRole)
    {
        BrowseRepositoriesRequest request = new BrowseRepositoriesRequest();
        request.pagination(offset, limit);
        // Null means no role filter, and the request carries only pagination; for example, offset
        // 20 and limit 10 asks for the third page of ten.
        if (minRole != null)
        {
            request.minRole(minRole);
        }

        // Runs synchronously and throws SyncException on failure; performOperation calls it on the
        // task's background work.
        return SyncClientManager.getClient(accountId).getAssetRepositoryService().getRepositories(request);
    }

    @Override
    protected void onPostExecuteSuccess(RepositoriesRetrievedEvent event)
    {
        // Base handling always runs on success, whether or not a callback is set.
        super.onPostExecuteSuccess(event);
        if ( callback != null)
            callback.onGetRepositoriesSuccess(event);
    }

    @Override
    protected void onPostExecuteFailure(SyncAsyncTaskFailure taskFailure)
    {
        // Unlike the success path, the base implementation only runs when there is no callback; the
        // callback also gets the account id the request was made for.
        if ( callback != null)
            callback.onGetRepositoriesError(accountId, taskFailure);
        else
            super.onPostExecuteFailure(taskFailure);
    }

    interface GetRepositoriesTaskCallback
    {
        void onGetRepositoriesSuccess(RepositoriesRetrievedEvent event);
        void onGetRepositoriesError(String accountId, SyncAsyncTaskFailure failure);
    }
}
