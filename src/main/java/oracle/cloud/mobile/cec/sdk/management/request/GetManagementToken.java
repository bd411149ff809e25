/*
 * Requests an access token from the server and stores it on the client's authentication management
 * policy. The base subscribe calls getCall, deserializes the reply into a ManagementToken, then
 * runs preProcessResult before emitting it.
 */
package oracle.cloud.mobile.cec.sdk.management.request;

import com.google.gson.JsonElement;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.common.ManagementToken;

import retrofit2.Call;

/**
 * Gets a Content Management Token associated with these credentials from Content Server
 */
public class GetManagementToken extends ObservableManagementRequest<ManagementToken> {

    public GetManagementToken(ContentManagementClient client) {
        // getCall never reads typePath, so the ITEM type given here does not shape the request.
        super(client, ContentManagementObject.TypeName.ITEM, ManagementToken.class);
    }

    /* (non-Javadoc)
     * @see oracle.cloud.mobile.cec.sdk.management.request.ObservableManagementRequest#preProcessResult(oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject)
     */
    @Override
    protected void preProcessResult(ManagementToken object) {
        // Runs before the base subscribe emits the token, so subscribers find it already set on
        // the policy.
        client.getAuthenticationManagementPolicy().setManagementToken(object.getToken());
        super.preProcessResult(object);
    }

    /* (non-Javadoc)
     * @see oracle.cloud.mobile.cec.sdk.management.request.ManagementRequest#getCall(oracle.cloud.mobile.cec.sdk.management.ContentManagementClient)
     */
    @Override
    public Call<JsonElement> getCall(ContentManagementClient client) {
        return client.getApi().getAccessToken();
    }
}
