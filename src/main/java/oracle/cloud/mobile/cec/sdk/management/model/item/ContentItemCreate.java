/*
 * Carries the type, name, repository id and field values of an item to create, for Gson to write
 * as a request body. It has no getters, so it is only serialized.
 */
package oracle.cloud.mobile.cec.sdk.management.model.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Body of a create-item request.
 */
public class ContentItemCreate {
    @Expose @SerializedName("type") private String type;
    @Expose @SerializedName("name") private String name;
    @Expose @SerializedName("repositoryId") private String repositoryId;
    @Expose @SerializedName("fields") private Map<String, Object> fields;

    /**
     * The fields map is stored as given, so changes made to it later appear in the body.
     */
    public ContentItemCreate(String type, String name, String repositoryId, Map<String, Object> fields) {
        this.type = type;
        this.name = name;
        this.repositoryId = repositoryId;
        this.fields = fields;
    }
}
