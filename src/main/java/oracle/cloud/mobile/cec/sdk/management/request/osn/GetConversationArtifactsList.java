/*
 * Requests the conversations linked to one artifact from the social API, one page at a time, with
 * results read as ConversationMemberList. Both methods build the same call from the artifact id,
 * the artifact type's enum name and the inherited offset and count: getCall returns it for the
 * base class to run, and getCallSynchronously runs it on the calling thread.
 */
package oracle.cloud.mobile.cec.sdk.management.request.osn;

import com.google.gson.JsonElement;

import java.io.IOException;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.osn.ArtifactType;
import oracle.cloud.mobile.cec.sdk.management.model.osn.ConversationMemberList;

import retrofit2.Call;

public class GetConversationArtifactsList extends ObservablePaginatedOSNRequest<GetConversationArtifactsList, ConversationMemberList> {
    private final String artifactId;
    private final ArtifactType artifactType;

    public GetConversationArtifactsList(ContentManagementClient apiUtils, String artifactId, ArtifactType artifactType) {
        super(apiUtils, ConversationMemberList.class);
        this.artifactId = artifactId;
        this.artifactType = artifactType;
    }

    @Override
    public Call<JsonElement> getCall(ContentManagementClient clientApiUtils) {
        // artifactType.name() sends the constant's declared name, so renaming a constant changes
        // the request.
        return clientApiUtils.getSocialApi().getConversationArtifacts(artifactId, artifactType.name(), offset, count);
    }

    public ConversationMemberList getCallSynchronously(ContentManagementClient clientApiUtils) throws IOException {
        // execute() blocks the current thread, and Retrofit gives a null body for a non-success
        // response, which is then what deserializeObject receives.
        return deserializeObject(clientApiUtils.getSocialApi().getConversationArtifacts(artifactId, artifactType.name(), offset, count).execute().body());
    }
}
