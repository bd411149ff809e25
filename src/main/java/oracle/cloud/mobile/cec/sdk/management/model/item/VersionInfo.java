/*
 * Holds an item's published and latest version as Gson reads them.
 */
package oracle.cloud.mobile.cec.sdk.management.model.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Versions of an item: {"publishedVersion":"1","latestVersion":"2"}.
 */
public class VersionInfo implements Serializable {
    /**
     * Versions are kept as the strings sent, such as "1" and "2", and are never parsed as numbers.
     */
    @Expose @SerializedName("publishedVersion") private String publishedVersion;
    @Expose @SerializedName("latestVersion") private String latestVersion;

    public String getPublishedVersion() {
        return publishedVersion;
    }

    public String getLatestVersion() {
        return latestVersion;
    }
}
