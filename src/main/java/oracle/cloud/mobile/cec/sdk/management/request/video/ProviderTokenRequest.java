/*
 * Request body for the advanced video provider token call, serialised by Gson as a provider name
 * and a permission list through its exposed fields. The no-argument constructor supplies a fixed
 * default provider name. Either constructor starts the permissions with the single entry view.
 */
package oracle.cloud.mobile.cec.sdk.management.request.video;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.mobile.oce.sdk.model.ContentObject;

public class ProviderTokenRequest extends ContentObject {

    @Expose
    @SerializedName("provider")
    private ProviderName provider;

    @Expose
    @SerializedName("permissions")
    private List<String> permissions;

    public ProviderTokenRequest(String providerStr) {
        super();
        provider = new ProviderName();
        provider.setName(providerStr);

        // A mutable ArrayList, so callers of getPermissions can add more permissions before
        // serialisation.
        permissions = new ArrayList<>();
        permissions.add("view");
    }

    public ProviderTokenRequest() {
        this("kaltura");
    }

    public ProviderName getProvider() {
        return provider;
    }

    public void setProvider(ProviderName provider) {
        this.provider = provider;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }
}
