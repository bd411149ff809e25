/*
 * Requests the members of one conversation from the social API, page by page, as
 * ConversationMemberList; getCall hands the call to the base class, while getCallSynchronously
 * runs the same call on the calling thread.
 */
package oracle.cloud.mobile.cec.sdk.management.request.osn;

import com.google.gson.JsonElement;

import java.io.IOException;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.osn.ConversationMemberList;

import retrofit2.Call;

public class GetConversationMemberList extends ObservablePaginatedOSNRequest<GetConversationMemberList, ConversationMemberList> {
    private final long conversationId;

    public GetConversationMemberList(ContentManagementClient apiUtils, long conversationId) {
        super(apiUtils, ConversationMemberList.class);
        this.conversationId = conversationId;
    }

    @Override
    public Call<JsonElement> getCall(ContentManagementClient clientApiUtils) {
        return clientApiUtils.getSocialApi().getConversationMembership(conversationId, offset, count);
    }

    public ConversationMemberList getCallSynchronously(ContentManagementClient clientApiUtils) throws IOException {
        // Blocks until the response arrives, and a non-success response yields a null body that is
        // passed to deserializeObject.
        return deserializeObject(clientApiUtils.getSocialApi().getConversationMembership(conversationId, offset, count).execute().body());
    }
}
