package oracle.cloud.mobile.cec.sdk.management.request.video;

import com.google.gson.JsonElement;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.request.ObservableManagementRequest;

import retrofit2.Call;

/**
 * A RetroFit call class for fetching the token used for authenticating management access to
 * an advanced video.
 */
public class GetAdvancedVideoProviderToken extends ObservableManagementRequest<ProviderTokenResponse> {
    final String id;
    final String version;

    /**
     * Create RetroFit Call to get an authentication token for an Advanced Video Digital Asset.
     * @param client CEC management client object
     * @param id of the Digital Asset for which to acquire the token
     * @param version version of the digital asset
     */
    public GetAdvancedVideoProviderToken(ContentManagementClient client, String id, String version) {
        // Typed under ITEM and parsed as ProviderTokenResponse.
        super(client, ContentManagementObject.TypeName.ITEM, ProviderTokenResponse.class);
        this.id = id;
        this.version = version;
    }

    @Override
    public boolean requireTokenForPut() {
        return false;
    }

    @Override
    public Call<JsonElement> getCall(ContentManagementClient client) {
        // A new request is built on every call with its default provider name and a single "view"
        // permission. That makes it the body sent with id and version.
        ProviderTokenRequest tokenRequest = new ProviderTokenRequest();
        JsonElement element = gson().toJsonTree(tokenRequest);
        return client.getApi().getAdvancedVideoProviderToken(id, version, element);
    }

}
