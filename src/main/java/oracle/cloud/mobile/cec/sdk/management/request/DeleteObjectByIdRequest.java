package oracle.cloud.mobile.cec.sdk.management.request;

import com.google.gson.JsonElement;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentNoResultObject;

import retrofit2.Call;

/**
 * Deletes a Content Management object present in the request by id
 */
public class DeleteObjectByIdRequest extends ObservableManagementRequest<ContentNoResultObject> {
    protected final String id;
    
    /**
     * Constructor
     * 
     * @param client Current Content Management Client
     * @param objectType Type of object to be deleted
     * @param id ID of the object
     */
    public DeleteObjectByIdRequest(ContentManagementClient client, ContentManagementObject.TypeName objectType, String id) {
        // Passing ContentNoResultObject as the result class makes subscribe skip JSON parsing and
        // wrap the raw response instead.
        super(client, objectType, ContentNoResultObject.class);
        this.id = id;
    }

    /* (non-Javadoc)
     * @see oracle.cloud.mobile.cec.sdk.management.request.ManagementRequest#getCall(oracle.cloud.mobile.cec.sdk.management.ContentManagementClient)
     */
    @Override
    public Call<JsonElement> getCall(ContentManagementClient client) {
        // id is final, so each instance deletes exactly one object; it is sent unchanged.
        return client.getApi().deleteObjectById(typePath, id);
    }
}
