/*
 * Fetches one collection by id inside a repository. The repository id is kept next to the
 * inherited id because the collection endpoint needs both.
 */
package oracle.cloud.mobile.cec.sdk.management.request.collection;

import com.google.gson.JsonElement;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.collection.ContentCollection;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.request.GetObjectByIdRequest;

import retrofit2.Call;

/**
 * Gets a collection of a repository (GET repositories/{repositoryId}/collections/{id}).
 */
public class GetContentCollection extends GetObjectByIdRequest<ContentCollection> {
    /**
     * Fixed at construction and sent as the first path argument of every call.
     */
    private final String repositoryId;

    public GetContentCollection(ContentManagementClient client, String repositoryId, String id) {
        super(client, ContentManagementObject.TypeName.COLLECTION, ContentCollection.class, id);
        this.repositoryId = repositoryId;
    }

    @Override
    public Call<JsonElement> getCall(ContentManagementClient client) {
        // The inherited id names the collection, and this field names its repository.
        return client.getApi().getCollectionById(repositoryId, id);
    }
}
