package oracle.cloud.mobile.oce.sdk.model.asset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import oracle.cloud.mobile.oce.sdk.model.ContentObject;

/**
 * A digital asset as referenced from a field: its id and name.
 */
public class DigitalAsset extends ContentObject {
    @Expose @SerializedName("id") private String id;
    @Expose @SerializedName("name") private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
