/*
 * Gson model of an asset's advanced-video block, pairing a provider name with its player
 * properties. Either getter returns null when its key is missing from the JSON.
 */
package oracle.cloud.mobile.oce.sdk.model.asset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Advanced-video block of an asset's fields: {"provider":..., "properties":{...}}.
 */
public class AdvancedVideoInfo implements Serializable {
    @Expose @SerializedName("provider") private String provider;
    @Expose @SerializedName("properties") private AdvancedVideoInfoProperties properties;

    public String getProvider() {
        return provider;
    }

    public AdvancedVideoInfoProperties getProperties() {
        return properties;
    }
}
