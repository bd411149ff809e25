/*
 * Retrieves the languages configured for a repository, optionally narrowed to a set of channels,
 * and delivers them in a LanguagesRetrievedEvent. The two static getLanguages methods are the only
 * way to create this task, and both start it at once. performOperation turns the channels into an
 * id string and calls the asset repository service.
 */
package com.oracle.ccs.documents.android.ar.devonly.search;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.client.AssetRepositoryService;
import oracle.webcenter.sync.data.ARLanguageList;
import oracle.webcenter.sync.data.Channel;
import oracle.webcenter.sync.data.Resource;
import oracle.webcenter.sync.exception.SyncException;

public class GetLanguagesTask extends SyncClientAsyncTask<LanguagesRetrievedEvent> {
    private final List<Channel> channels;
    private final String repositoryId;

    public static void getLanguages(String repositoryId) {
        // Passing null channels means no channel id string is sent.
        new GetLanguagesTask(repositoryId, null).executeConcurrent();
    }

    public static void getLanguages(String repositoryId, List<Channel> channels) {
        new GetLanguagesTask(repositoryId, channels).executeConcurrent();
    }

    private GetLanguagesTask(String repositoryId, List<Channel> channels) {
        super(R.string.ar_get_languages_error);
        this.channels = channels;
        this.repositoryId = repositoryId;
    }

    @Override
    protected LanguagesRetrievedEvent performOperation() throws SyncException {
        AssetRepositoryService arService =
                SyncClientManager.getClient(SyncClientManager.getClient().getServerAccountId()).getAssetRepositoryService();
        String queryForChannelsIds = null;
        // Only a null list skips the id string. An empty list still goes through
        // Resource.getIdsAsString.
        if (channels != null) {
            queryForChannelsIds = Resource.getIdsAsString(channels);
        }
        ARLanguageList results = arService.getConfiguredLanguages(repositoryId, queryForChannelsIds);
        // The event carries the repository id with the results, tying the answer to the repository
        // it was requested for.
        return new LanguagesRetrievedEvent(repositoryId, results);

    }
}
