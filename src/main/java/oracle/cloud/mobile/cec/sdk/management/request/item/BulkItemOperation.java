/*
 * Changes the approval status of items through a server job, as an RxJava Single source. The
 * constructor fills one BulkItemsQuery. subscribe posts it with the inner Start request, reads the
 * job id, then follows the job with the inner JobStatus request and emits that same query on
 * success. Both requests block the subscribing thread, one after the other.
 */
package oracle.cloud.mobile.cec.sdk.management.request.item;

import com.google.gson.JsonElement;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentNoResultObject;
import oracle.cloud.mobile.cec.sdk.management.model.item.ApprovalStatus;
import oracle.cloud.mobile.cec.sdk.management.model.item.BulkItemOperationsStatus;
import oracle.cloud.mobile.cec.sdk.management.model.item.BulkItemsQuery;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.BulkItemOperationWorkflowActionStart;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowActionOperation;
import oracle.cloud.mobile.cec.sdk.management.request.ObservableManagementRequest;
import oracle.cloud.mobile.cec.sdk.management.request.ObservableStatusPolicy;
import oracle.cloud.mobile.cec.sdk.management.request.ObservableStatusRequest;
import oracle.cloud.mobile.oce.sdk.ContentException;

import retrofit2.Call;

/**
 * Sets the status of items (submit for review, approve, reject) through a server job: POST
 * bulkItemsOperations with {"q":..., "operations":{"setStatus":{"status":...}}}, take the job id
 * from the reply's Location header, poll GET bulkItemsOperations/{jobId} until the job is
 * complete, then emit the query. A failed job, a failed item or a time-out is an error.
 */
public class BulkItemOperation implements SingleOnSubscribe<BulkItemsQuery> {
    /**
     * Each operation names the approval status written into the query; SubmitForReview, for
     * example, sets InReview.
     */
    public enum Operation {
        SubmitForReview(ApprovalStatus.InReview),
        Approve(ApprovalStatus.Approved),
        Reject(ApprovalStatus.Rejected);

        final ApprovalStatus status;

        Operation(ApprovalStatus status) {
            this.status = status;
        }
    }

    private final ContentManagementClient client;
    /**
     * One query per instance, built in the constructor. Start reads it when it posts, and it is
     * emitted as the result, so repeat subscriptions reuse the same object.
     */
    private final BulkItemsQuery bulkItemsQuery = new BulkItemsQuery();
    /**
     * Defaults to a new policy. Replace it with setStatusPolicy before subscribing, since
     * subscribe hands the current value to the job poller.
     */
    private ObservableStatusPolicy statusPolicy = new ObservableStatusPolicy();

    public BulkItemOperation(ContentManagementClient client, List<String> itemIds, Operation operation) {
        this.client = client;
        bulkItemsQuery.setItemIds(itemIds);
        bulkItemsQuery.setStatus(operation.status);
    }

    public void setStatusPolicy(ObservableStatusPolicy statusPolicy) {
        this.statusPolicy = statusPolicy;
    }

    @Override
    public void subscribe(SingleEmitter<BulkItemsQuery> emitter) throws Exception {
        // Checked before any network call, so an empty query fails at once with invalidRequest.
        if (bulkItemsQuery.getQ().isEmpty()) {
            emitter.onError(new ContentException(ContentException.REASON.invalidRequest, "No items set for bulk item operation"));
            return;
        }
        try {
            // Blocks until the POST returns. The job id comes back in a header rather than a body,
            // which is why Start uses the no-response call.
            ContentNoResultObject started = Single.create(new Start()).blockingGet();
            String jobId = BulkItemOperationWorkflowActionStart.extractJobId(started.getContentResponse());
            // Without a job id there is nothing to poll.
            if (jobId == null || jobId.isEmpty()) {
                emitter.onError(new ContentException(ContentException.REASON.responseError, "Bulk item operation error: job Id not found"));
                return;
            }
            JobStatus jobStatus = new JobStatus(jobId);
            jobStatus.setStatusPolicy(statusPolicy);
            // blockingLast waits for the polling stream to end and keeps only its final emission.
            // Errors the poller raises, such as a time-out, are thrown here.
            BulkItemOperationsStatus status = Observable.create(jobStatus).blockingLast();
            WorkflowActionOperation result = status.getWorkflowActionOperationResult();
            // A job can finish yet report a failed item. Its message becomes the error text, so
            // one failed item fails the whole operation.
            if (result != null && result.getFailedItem() != null) {
                emitter.onError(new ContentException(ContentException.REASON.responseError, result.getFailedItem().getMessage()));
                return;
            }
            emitter.onSuccess(bulkItemsQuery);
        } catch (ContentException ex) {
            emitter.onError(ex);
        }
    }

    private class Start extends ObservableManagementRequest<ContentNoResultObject> {
        Start() {
            super(BulkItemOperation.this.client, ContentManagementObject.TypeName.ITEM, ContentNoResultObject.class);
        }

        @Override
        public Call<JsonElement> getCall(ContentManagementClient client) {
            return null; // the reply has no body: getCallNoResponse
        }

        @Override
        public Call<Void> getCallNoResponse(ContentManagementClient client) {
            return client.getApi().bulkItemOperationsNoResponse(bulkItemsQuery);
        }
    }

    private class JobStatus extends ObservableStatusRequest<BulkItemOperationsStatus> {
        private final String jobId;

        JobStatus(String jobId) {
            super(BulkItemOperation.this.client, BulkItemOperationsStatus.class);
            this.jobId = jobId;
        }

        @Override
        public Call<JsonElement> getCall(ContentManagementClient client) {
            return client.getApi().bulkItemOperationsStatus(jobId);
        }
    }
}
