/*
 * Runs a bulk workflow action in two steps. It first blocks on the start request, reads the job id
 * from that response, and then hands the emitter to the inherited status logic, whose calls query
 * the bulk job status by that id. If no job id comes back, the stream ends with a response error
 * and no status call is made.
 */
package oracle.cloud.mobile.cec.sdk.management.model.workflow;

import com.google.gson.JsonElement;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Single;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentNoResultObject;
import oracle.cloud.mobile.cec.sdk.management.model.item.BulkItemOperationsStatus;
import oracle.cloud.mobile.cec.sdk.management.request.ObservableStatusRequest;
import oracle.cloud.mobile.oce.sdk.ContentException;

import retrofit2.Call;

public class BulkItemOperationWorkflowAction extends ObservableStatusRequest<BulkItemOperationsStatus> {
  /**
   * Set in subscribe before super.subscribe and read by getCall, so getCall only has an id once
   * subscribe has run.
   */
  String jobId = null;

  final BulkItemOperationWorkflowActionStart startRequest;

  public BulkItemOperationWorkflowAction(ContentManagementClient contentManagementClient, BulkItemOperationWorkflowActionStart startRequest) {
    super(contentManagementClient, BulkItemOperationsStatus.class);
    this.startRequest = startRequest;
  }

  @Override
  public void subscribe(ObservableEmitter<BulkItemOperationsStatus> emitter) throws Exception {
    ContentNoResultObject response = Single.create(startRequest).blockingGet();
    jobId = BulkItemOperationWorkflowActionStart.extractJobId(response.getContentResponse());

    // extractJobId returns an empty string rather than null when the Location header is missing,
    // so the empty check covers that case.
    if (jobId == null || jobId.isEmpty()) {
      emitter.onError(new ContentException(ContentException.REASON.responseError, "Workflow action error: job Id not found"));
        return;
    }
    super.subscribe(emitter);
  }

  @Override
  public Call<JsonElement> getCall(ContentManagementClient contentManagementClient) {
    return contentManagementClient.getApi().bulkItemOperationsStatus(jobId);
  }

}
