/*
 * Holds the custom tile layout of a content type, read by Gson from the customTile key; null when
 * the key is absent.
 */
package oracle.cloud.mobile.cec.sdk.management.model.type;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Properties of a content type: {"customTile":{"layoutId":1,"fields":{"title","text","media"}}}.
 */
public class ContentTypeProperties {
    @Expose @SerializedName("customTile") private ContentTypeCustomTile contentTypeCustomTile;

    public ContentTypeCustomTile getContentTypeCustomTile() {
        return contentTypeCustomTile;
    }
}
