/*
 * Fetches one repository's configuration in the background and returns it as a
 * RepositoryConfigRetrievedEvent. AssetPropertiesFragment uses the repository's name and channels
 * in the summary.
 */
package com.oracle.ccs.documents.android.ar.docsprops;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.data.Repository;
import oracle.webcenter.sync.exception.SyncException;

public class GetRepositoryConfigTaskDOCS extends SyncClientAsyncTask<RepositoryConfigRetrievedEvent> {
	private final String repositoryId;

	public static void createAndExecute(final String repositoryId) {
		// The constructor is private, so each call here creates and starts a new concurrent task.
		new GetRepositoryConfigTaskDOCS(repositoryId).executeConcurrent();
	}

	private GetRepositoryConfigTaskDOCS(final String repositoryId) {
		super(R.string.ar_get_channels_error);
		this.repositoryId = repositoryId;
	}

	@Override
	protected RepositoryConfigRetrievedEvent performOperation() throws SyncException {
	    // Uses the default client's server account rather than one taken from an asset.
	    final Repository repository = SyncClientManager
	        .getClient(SyncClientManager.getClient().getServerAccountId())
	        .getAssetRepositoryService().getRepositoryConfig(repositoryId);
	    return new RepositoryConfigRetrievedEvent(repository);
	}
}
