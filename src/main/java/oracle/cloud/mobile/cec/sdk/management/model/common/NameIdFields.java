/*
 * A reference to another object by id and name, filled by Gson or built from an id alone.
 */
package oracle.cloud.mobile.cec.sdk.management.model.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * {"id":..., "name":...} reference to another object.
 */
public class NameIdFields implements Serializable {
    @Expose @SerializedName("id") private String id;
    @Expose @SerializedName("name") private String name;

    public NameIdFields() {
    }

    /**
     * Builds a reference from the id only, so name stays null in this instance.
     */
    public NameIdFields(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
