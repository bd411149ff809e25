package oracle.cloud.mobile.cec.sdk.management.model.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import oracle.cloud.mobile.oce.sdk.ContentResponse;
import oracle.cloud.mobile.oce.sdk.model.ContentObject;

/**
 * Base of the management models: an id, a name, the kind of object (which gives its REST path)
 * and, when the client keeps them, the reply it came from.
 */
public abstract class ContentManagementObject extends ContentObject {
    /**
     * Kinds of management objects and the REST path segment of each.
     */
    public enum TypeName {
        ITEM("items"),
        LOCALIZATION_POLICY("localizationPolicies"),
        REPOSITORY("repositories"),
        SOCIAL("social"),
        SYSTEM("system"),
        CATEGORY("categories"),
        TAXONOMY("taxonomies"),
        TYPE("types"),
        WORKFLOW_TASKS("workflowTasks"),
        CHANNEL("channels"),
        COLLECTION("collections");

        private final String pathName;

        TypeName(String pathName) {
            this.pathName = pathName;
        }

        public String pathName() {
            return pathName;
        }
    }

    @Expose @SerializedName("id") protected String id;
    @Expose @SerializedName("name") protected String name;
    private ContentResponse contentResponse = null;

    public abstract TypeName getObjectType();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ContentResponse getContentResponse() {
        return contentResponse;
    }

    public void setContentResponse(ContentResponse contentResponse) {
        this.contentResponse = contentResponse;
    }
}
