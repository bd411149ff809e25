/*
 * Sends a user invitation through the system API and parses the reply as InviteUsersResponse. The
 * post body is stored by reference at construction and serialised only when getCall runs. Any
 * change made to that body object before the call therefore reaches the request.
 */
package oracle.cloud.mobile.cec.sdk.management.request.user;

import com.google.gson.JsonElement;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.user.InviteUsersPostBody;
import oracle.cloud.mobile.cec.sdk.management.model.user.InviteUsersResponse;
import oracle.cloud.mobile.cec.sdk.management.request.ObservableManagementRequest;

import retrofit2.Call;

public class InviteUsersRequest extends ObservableManagementRequest<InviteUsersResponse> {
    private InviteUsersPostBody usersPostBody;

    public InviteUsersRequest(ContentManagementClient client, InviteUsersPostBody usersPostBody) {
        super(client, ContentManagementObject.TypeName.SYSTEM, InviteUsersResponse.class);
        this.usersPostBody = usersPostBody;
    }

    @Override
    public Call<JsonElement> getCall(ContentManagementClient client) {
        // Gson converts the body into the JsonElement form that the system API method accepts.
        JsonElement element = gson().toJsonTree(usersPostBody);
        return client.getSystemApi().inviteUsers(element);
    }
}
