package oracle.cloud.mobile.cec.sdk.management.model.workflow;

import com.google.gson.JsonElement;

import io.reactivex.rxjava3.core.SingleEmitter;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentNoResultObject;
import oracle.cloud.mobile.cec.sdk.management.model.item.BulkItemsQuery;
import oracle.cloud.mobile.cec.sdk.management.request.ObservableManagementRequest;
import oracle.cloud.mobile.oce.sdk.ContentException;
import oracle.cloud.mobile.oce.sdk.ContentResponse;

import retrofit2.Call;

/**
 * @hide Blocking REST call to start Bulk Operations for marking Approved/ Rejecting workflow HD Assets for repository items
 */
public class BulkItemOperationWorkflowActionStart extends ObservableManagementRequest<ContentNoResultObject> {
    /**
     * Holds the workflow action set in the constructor and is sent as the request body.
     */
    private final BulkItemsQuery bulkItemsQuery = new BulkItemsQuery();

    /**
     * Constructor for the request to run a workflow action on an item
     */
    public BulkItemOperationWorkflowActionStart(ContentManagementClient contentManagementClient,
                                                WorkflowActionOperation workflowActionOperation) {
        super(contentManagementClient, ContentManagementObject.TypeName.ITEM, ContentNoResultObject.class);
        bulkItemsQuery.setWorkflowActionOperation(workflowActionOperation);
    }

    @Override
    public void subscribe(SingleEmitter<ContentNoResultObject> emitter) throws Exception {
        // Fails with invalidRequest before any network call when the query has nothing to act on.
        if (bulkItemsQuery.getQ().isEmpty()) {
            emitter.onError(new ContentException(ContentException.REASON.invalidRequest, "No items set for bulk item operation"));
            return;
        }
        super.subscribe(emitter);
    }

    /**
     * Extract REST job ID from Location header
     * <br><br>
     * Job Id is the end segment of the location url. For, ex., Location":
     * "https://server.example:443/content/management/api/v1.1/bulkItemsOperations/324eb951-4f05-4043-947d-d6bf662020ec"
     * Job Id is 324eb951-4f05-4043-947d-d6bf662020ec
     */
    public static String extractJobId(ContentResponse response) {
        // Stays empty, not null, when there is no response, no headers or no Location header, so
        // callers must check isEmpty as well as null.
        String jobId = "";
        if (response != null && response.getHeaders() != null) {
            String header = response.getHeaders().get("Location");
            if (header != null) {
                // Takes the text after the last slash, so ".../bulkItemsOperations/abc" gives
                // "abc". With no slash, lastIndexOf is -1 and the whole header is returned. A
                // trailing slash gives an empty string.
                jobId = header.substring(header.lastIndexOf('/') + 1);
            }
        }
        return jobId;
    }


    @Override
    public Call<JsonElement> getCall(ContentManagementClient contentManagementClient) {
        return null; // we will call the other getCallNoResponse
    }

    @Override
    public Call<Void> getCallNoResponse(ContentManagementClient contentManagementClient) {
        // The start call has no response body, so the job id can come only from the Location
        // header.
        return contentManagementClient.getApi().bulkItemOperationsNoResponse(bulkItemsQuery);
    }
}
