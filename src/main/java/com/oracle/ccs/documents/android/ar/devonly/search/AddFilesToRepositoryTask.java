/*
 * Adds existing files to an asset repository in the background. createAndExecute builds the task
 * and starts it with executeConcurrent. performOperation gets the asset repository service for the
 * repository's server account, collects the file ids and sends them with the repository id. It
 * wraps the assets returned and the repository id in an ARFilesAddedToRepositoryEvent.
 */
package com.oracle.ccs.documents.android.ar.devonly.search;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.client.AssetRepositoryService;
import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Repository;
import oracle.webcenter.sync.data.Resource;
import oracle.webcenter.sync.exception.SyncException;

public class AddFilesToRepositoryTask extends SyncClientAsyncTask< ARFilesAddedToRepositoryEvent> {

    private final Repository repository;
    /**
     * Kept as given; the ids are read from it only when the task runs, not when it is created.
     */
    private final List< ? extends oracle.webcenter.sync.data.File> files;

    public static void createAndExecute(Repository repository, List<? extends File> files) {
        AddFilesToRepositoryTask task = new AddFilesToRepositoryTask(repository, files);
        task.executeConcurrent();
    }

    /**
     * Private, so createAndExecute is the only way to create and start this task.
     */
    private AddFilesToRepositoryTask(Repository repository, List< ? extends oracle.webcenter.sync.data.File> files) {
        // The error string resource is handed to the base task for when the operation fails.
        super(R.string.ar_add_files_to_repository_error);
        this.repository = repository;
        this.files = files;
    }

    @Override
    protected ARFilesAddedToRepositoryEvent performOperation() throws SyncException {
        AssetRepositoryService assetRepositoryService = SyncClientManager.getClient(repository.getServerAccountId())
                .getAssetRepositoryService();
        // The ids follow the order of the files list, and the call sends the whole batch at once.
        List<String> fileIds = Resource.getIds(files);
        List<Asset> assets = assetRepositoryService.addFilesToRepository(repository.getId(), fileIds);
        return new ARFilesAddedToRepositoryEvent(repository.getId(),assets);
    }
}
