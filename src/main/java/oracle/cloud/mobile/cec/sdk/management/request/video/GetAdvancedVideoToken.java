package oracle.cloud.mobile.cec.sdk.management.request.video;

import com.google.gson.JsonElement;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.common.ManagementToken;
import oracle.cloud.mobile.cec.sdk.management.request.ObservableManagementRequest;

import retrofit2.Call;

/**
 * A RetroFit call class for fetching the token used for authenticating management access to
 * an advanced video.
 */
@Deprecated
public class GetAdvancedVideoToken extends ObservableManagementRequest<ManagementToken> {
    /**
     * The id and version are fixed at construction and sent on every call.
     */
    final String id;
    final String version;

    /**
     * Create RetroFit Call to get an authentication token for an Advanced Video Digital Asset.
     * @param client CEC management client object
     * @param id of the Digital Asset for which to acquire the token
     * @param version version of the digital asset
     */
    public GetAdvancedVideoToken(ContentManagementClient client, String id, String version) {
        super(client, ContentManagementObject.TypeName.ITEM, ManagementToken.class);
        this.id = id;
        this.version = version;
    }

    @Override
    public Call<JsonElement> getCall(ContentManagementClient client) {
        // Unlike GetAdvancedVideoProviderToken, this sends no request body and parses the reply as
        // ManagementToken.
        return client.getApi().getAdvancedVideoToken(id, version);
    }

}
