/*
 * Fetches the current user's storage quota as a QuotaInfo and publishes it app-wide.
 * createAndExecute builds the task and starts it with executeConcurrent. performOperation reads
 * UserInfo from SyncClientManager and maps its quota, used and trash sizes into a QuotaInfo.
 * onPostExecuteSuccess then hands the result to CloudDocumentsApplication, while
 * onPostExecuteFailure tags the failure with this task's id before the superclass handles it.
 */
package com.oracle.ccs.documents.android.dashboard;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.data.UserInfo;
import oracle.webcenter.sync.exception.SyncException;

public final class GetQuotaInfoTask extends SyncClientAsyncTask<QuotaInfo> {

    public static GetQuotaInfoTask createAndExecute() {
        GetQuotaInfoTask task = new GetQuotaInfoTask();
        task.executeConcurrent();
        return task;
    }

    private GetQuotaInfoTask() {
        super(R.string.get_num_favorites_error, R.id.osn_callback_id_asynctask_get_quota);
    }

    @Override
    protected QuotaInfo performOperation() throws SyncException {
        UserInfo info = SyncClientManager.getCurrentUserInfo(false);

        long quota = info.getQuota();
        long used = info.getQuotaUsed();
        long trash = info.getTrashSize();
        // The arguments go in as quota, used, trash; QuotaInfo derives non-trash use as used minus
        // trash and free space as quota minus used.
        return new QuotaInfo(quota, used, trash);
    }

    @Override
    protected void onPostExecuteSuccess(QuotaInfo result) {
        super.onPostExecuteSuccess(result);
        CloudDocumentsApplication.setDocsQuotaInformation(result);
    }

    @Override
    protected void onPostExecuteFailure(SyncAsyncTaskFailure failure) {
        // Set Task Id
        failure.setTaskId(getTaskId());

        super.onPostExecuteFailure(failure);
    }
}
