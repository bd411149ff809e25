/*
 * Async task that asks the sync client of the last accessed account for its number of favorite
 * documents and stores the result in the application-wide favorite docs count. The constructor is
 * private, so createAndExecute is the only way to build one, and it starts the task right away.
 * performOperation makes the service call and wraps the number in NumDocsFavoritesEvent. The
 * success and failure hooks then handle that result or the error.
 */
package com.oracle.ccs.documents.android.dashboard;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Retrieves the number of docs favorites for the last accessed account.
 */

public final class GetNumDocsFavoritesTask extends SyncClientAsyncTask<GetNumDocsFavoritesTask.NumDocsFavoritesEvent>
{   
    /**
     * Callback id that is also passed to the superclass constructor.
     */
    public static final int TASK_ID = R.id.osn_callback_id_asynctask_get_docs_favorites;
        
    public class NumDocsFavoritesEvent
    {
        int numFavorites;

        public NumDocsFavoritesEvent(int num)
        {
            numFavorites = num;
        }
    }
    
    public static GetNumDocsFavoritesTask createAndExecute() 
    {
        GetNumDocsFavoritesTask task = new GetNumDocsFavoritesTask();
        
        // executeConcurrent is called before the method returns, so callers always receive a task
        // that has already started.
        task.executeConcurrent();
        
        return task;
    }    
    
    private GetNumDocsFavoritesTask()
    {
        super(R.string.get_num_favorites_error,R.id.osn_callback_id_asynctask_get_docs_favorites);
    }
    
    @Override    
    protected NumDocsFavoritesEvent performOperation() throws SyncException
    {
        int num = SyncClientManager.getClient(ServerAccountManager.getLastAccessedAccountId())
                .getFavoritesService().getNumFavorites();
        return new NumDocsFavoritesEvent(num);
    }
    
    @Override
    protected void onPostExecuteSuccess(final NumDocsFavoritesEvent result)
    {
        super.onPostExecuteSuccess(result);
        // The superclass success handling runs first, and then the count is saved
        // application-wide.
        CloudDocumentsApplication.setFavoriteDocsCount(result.numFavorites);
    }
    
    @Override
    protected void onPostExecuteFailure(SyncAsyncTaskFailure asyncFailure)
    {
        // The task id is set before the super call so the superclass handling already sees which
        // task failed.
        asyncFailure.setTaskId(getTaskId());
        super.onPostExecuteFailure(asyncFailure);
    }   
}
