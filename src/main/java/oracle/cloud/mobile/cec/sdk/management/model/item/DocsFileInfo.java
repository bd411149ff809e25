/*
 * Read-only pair of a documents file id and its version, filled by Gson from a reply. Either
 * getter returns null when that key is absent.
 */
package oracle.cloud.mobile.cec.sdk.management.model.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Documents file behind an item: {"docsFileId":"...","version":"..."}.
 */
public class DocsFileInfo {
    @Expose @SerializedName("docsFileId") private String docsFileId;
    @Expose @SerializedName("version") private String version;

    public String getDocsFileId() {
        return docsFileId;
    }

    public String getVersion() {
        return version;
    }
}
