/*
 * The id and name of a workflow an item is in, both filled by Gson from a reply.
 */
package oracle.cloud.mobile.cec.sdk.management.model.workflow;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A workflow an item is in: {"id","name"}.
 */
public class CaasItemWorkflowData implements Serializable {
    @Expose @SerializedName("id") private String id;
    @Expose @SerializedName("name") private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
