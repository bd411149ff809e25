/*
 * Starts a bulk publish or unpublish job for a list of item ids and completes without a result
 * body. The constructor builds a BulkItemsQuery from the ids and publish settings, subscribe
 * rejects a query whose q is empty before any request is made, and the request is sent through
 * getCallNoResponse. extractJobId lets callers read the job id from the response headers.
 */
package oracle.cloud.mobile.cec.sdk.management.request.publish;

import com.google.gson.JsonElement;

import io.reactivex.rxjava3.core.SingleEmitter;

import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentNoResultObject;
import oracle.cloud.mobile.cec.sdk.management.model.item.BulkItemsQuery;
import oracle.cloud.mobile.cec.sdk.management.request.ObservableManagementRequest;
import oracle.cloud.mobile.oce.sdk.ContentException;
import oracle.cloud.mobile.oce.sdk.ContentResponse;

import retrofit2.Call;

public class BulkItemOperationPublishStart extends ObservableManagementRequest<ContentNoResultObject> {
    private final BulkItemsQuery bulkItemsQuery;

    public BulkItemOperationPublishStart(ContentManagementClient apiUtils, List<String> itemIds, boolean publish, String publishAt) {
        super(apiUtils, ContentManagementObject.TypeName.ITEM, ContentNoResultObject.class);
        bulkItemsQuery = new BulkItemsQuery();
        bulkItemsQuery.setItemIds(itemIds);
        // publishAt goes in with the flag, and what values it may hold is decided by
        // BulkItemsQuery.
        bulkItemsQuery.setPublish(publish, publishAt);
    }

    @Override
    public void subscribe(SingleEmitter<ContentNoResultObject> emitter) throws Exception {
        // getQ() must not return null here; an empty value ends in invalidRequest without
        // contacting the server.
        if (bulkItemsQuery.getQ().isEmpty()) {
            emitter.onError(new ContentException(ContentException.REASON.invalidRequest, "No items set for bulk item operation"));
        } else {
            super.subscribe(emitter);
        }
    }

    public static String extractJobId(ContentResponse response) {
        // Starts as empty, so every path that finds no Location returns "" and never null.
        String jobId = "";
        if (response != null && response.getHeaders() != null) {
            String location = response.getHeaders().get("Location");
            if (location != null) {
                // Keeps the text after the last slash: a Location ending in /jobs/42 gives "42",
                // with no slash lastIndexOf is -1 and the whole value is kept, and a trailing
                // slash gives "".
                jobId = location.substring(location.lastIndexOf('/') + 1);
            }
        }
        return jobId;
    }

    @Override
    public Call<JsonElement> getCall(ContentManagementClient apiUtils) { return null; }

    @Override
    public Call<Void> getCallNoResponse(ContentManagementClient apiUtils) {
        // The Void call parses no response body, so only the status and the headers come back.
        return apiUtils.getApi().bulkItemOperationsNoResponse(bulkItemsQuery);
    }
}
