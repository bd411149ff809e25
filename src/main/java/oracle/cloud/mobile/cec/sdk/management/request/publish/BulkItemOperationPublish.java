/*
 * Publishes a set of items in two phases and reports progress as a stream of
 * BulkItemOperationsStatus. On subscribe it runs the start request to completion, reads the job id
 * from the response's Location header, and only then hands over to the status base class, whose
 * call getCall builds from that job id. The jobId field is therefore shared state that must be set
 * before the base subscribe runs.
 */
package oracle.cloud.mobile.cec.sdk.management.request.publish;

import com.google.gson.JsonElement;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Single;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentNoResultObject;
import oracle.cloud.mobile.cec.sdk.management.model.item.BulkItemOperationsStatus;
import oracle.cloud.mobile.cec.sdk.management.request.ObservableStatusRequest;
import oracle.cloud.mobile.oce.sdk.ContentException;

import retrofit2.Call;

public class BulkItemOperationPublish extends ObservableStatusRequest<BulkItemOperationsStatus> {
    final BulkItemOperationPublishStart startRequest;
    String jobId = null;

    public BulkItemOperationPublish(ContentManagementClient contentManagementClient, BulkItemOperationPublishStart startRequest) {
        super(contentManagementClient, BulkItemOperationsStatus.class);
        this.startRequest = startRequest;
    }

    @Override
    public void subscribe(ObservableEmitter<BulkItemOperationsStatus> emitter) throws Exception {
        // blockingGet waits on the subscribing thread, and if the start request fails the error is
        // thrown here, so subscribe exits before any status call.
        ContentNoResultObject noResultStartRequest = Single.create(startRequest).blockingGet();
        jobId = BulkItemOperationPublishStart.extractJobId(noResultStartRequest.getContentResponse());
        // extractJobId returns an empty string rather than null when there is no Location header,
        // so the isEmpty check is what catches a missing header and emits a responseError.
        if (jobId == null || jobId.isEmpty()) {
            emitter.onError(new ContentException(ContentException.REASON.responseError, "Publish error: job Id not found"));
        }
        else {
            super.subscribe(emitter);
        }
    }

    @Override
    public Call<JsonElement> getCall(ContentManagementClient apiUtils) {
        // Reads the jobId written in subscribe, so it is null before the first subscribe.
        return apiUtils.getApi().bulkItemOperationsStatus(jobId);
    }
}
