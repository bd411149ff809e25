/*
 * Loads the configuration of one asset repository on a background task and wraps it in a
 * RepositoryConfigRetrievedEvent. createAndExecute builds the task and starts it, and
 * performOperation asks the asset repository service for the repository's configuration.
 */
package com.oracle.ccs.documents.android.ar.devonly.search;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.data.Repository;
import oracle.webcenter.sync.exception.SyncException;

public class GetRepositoryConfigTask extends SyncClientAsyncTask<RepositoryConfigRetrievedEvent>
{
    private final String repositoryId;

    public static void createAndExecute(String repositoryId)
    {
        final GetRepositoryConfigTask task = new GetRepositoryConfigTask(repositoryId);
        task.executeConcurrent();
    }

    private GetRepositoryConfigTask(String repositoryId)
    {
        super(R.string.ar_get_repository_info_error);
        this.repositoryId = repositoryId;
    }

    @Override
    protected RepositoryConfigRetrievedEvent performOperation() throws SyncException
    {
        // The account is not passed in; it is read from the default client when the task runs.
        final Repository repositoryConfig = SyncClientManager.getClient(SyncClientManager.getClient().getServerAccountId())
                .getAssetRepositoryService().getRepositoryConfig(repositoryId);
        return new RepositoryConfigRetrievedEvent(repositoryConfig);
    }
}
