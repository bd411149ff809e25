package oracle.cloud.mobile.cec.sdk.management.request;

import com.google.gson.JsonElement;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;

import retrofit2.Call;

/**
 * Creates a Content Management object
 */
public class CreateObjectRequest<T extends ContentManagementObject> extends ObservableManagementRequest<T> {
    protected final ContentManagementObject contentObject;
    protected final boolean isUpdate;
    
    /**
     * Constructor
     * 
     * @param client Current Content Management Client
     * @param objectClass Desired class of resulting object
     * @param newContentObject Content Object to be created
     * @param isUpdate True if the object is being updated
     */
    @SuppressWarnings("unchecked")
    public CreateObjectRequest(ContentManagementClient client, Class objectClass, ContentManagementObject newContentObject, boolean isUpdate) {
        // The type path is taken from the object itself, so a null newContentObject throws
        // NullPointerException here, before any field is assigned.
        super(client, newContentObject.getObjectType(), objectClass);
        this.contentObject = newContentObject;
        this.isUpdate = isUpdate;
    }

    /* (non-Javadoc)
     * @see oracle.cloud.mobile.cec.sdk.management.request.ManagementRequest#getCall(oracle.cloud.mobile.cec.sdk.management.ContentManagementClient)
     */
    @Override
    public Call<JsonElement> getCall(ContentManagementClient client) {
        // The whole object becomes the request body in both cases; isUpdate only chooses between
        // the update and create API calls, with the same path and body.
        JsonElement jsonObject = gson().toJsonTree(contentObject);
        if (isUpdate) {
            return client.getApi().updateObject(typePath, jsonObject);          
        } else {
            return client.getApi().createObject(typePath, jsonObject);
        }
    }
}
