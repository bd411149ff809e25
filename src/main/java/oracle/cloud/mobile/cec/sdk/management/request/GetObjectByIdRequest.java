package oracle.cloud.mobile.cec.sdk.management.request;

import com.google.gson.JsonElement;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;

import retrofit2.Call;

/**
 * Gets a Content Management object present in the request by id
 */
public class GetObjectByIdRequest<T extends ContentManagementObject> extends ObservableManagementRequest<T> {
    /**
     * Not final: GetObjectNameFromId and GetObjectNamesFromIds reassign it so one request object
     * serves several lookups.
     */
    protected String id;
    /**
     * Stays null unless a subclass sets it, whereas the paginated requests start with true.
     */
    protected Boolean includeAdditionalData = null;
    
    /**
     * Constructor
     * 
     * @param client Current Content Management Client
     * @param objectType Type of object expected
     * @param objectClass Desired class of resulting object
     * @param id ID of desired object
     */
    @SuppressWarnings("unchecked")
    public GetObjectByIdRequest(ContentManagementClient client, ContentManagementObject.TypeName objectType, Class objectClass, String id) {
        super(client, objectType, objectClass);
        this.id = id;
    }

    /**
     * Gets the call to be executed
     * 
     * @param client Current Content Management Client
     * @return call to be executed
     */
    @Override
    public Call<JsonElement> getCall(ContentManagementClient client) {
        return client.getApi().getObjectById(typePath, id, includeAdditionalData);
    }
}
