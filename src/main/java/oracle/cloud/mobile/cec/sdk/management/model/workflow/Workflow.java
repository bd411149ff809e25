/*
 * A workflow's id, name and enabled flag, read from or written through Gson, with a setter for
 * each.
 */
package oracle.cloud.mobile.cec.sdk.management.model.workflow;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A workflow: {"id","name","isEnabled"}.
 */
public class Workflow implements Serializable {
    @Expose @SerializedName("id") private String id;
    @Expose @SerializedName("name") private String name;
    @Expose @SerializedName("isEnabled") private Boolean isEnabled;

    public Workflow() {
    }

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

    /**
     * @return whether the workflow is enabled; false when not stated
     */
    public Boolean getIsEnabled() {
        // A missing flag reads as false. Despite the Boolean return type, the result is never
        // null.
        return Boolean.TRUE.equals(isEnabled);
    }

    /**
     * Takes a primitive, so once this is called the flag is always set.
     */
    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
}
