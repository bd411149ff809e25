/*
 * Gson model for a provider's name. The no-argument constructor lets Gson build it, and @Expose
 * marks its one field for serialization.
 */
package oracle.cloud.mobile.cec.sdk.management.request.video;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * {"name":...} of a video provider.
 */
public class ProviderName implements Serializable {
    @Expose @SerializedName("name") private String name;

    public ProviderName() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
