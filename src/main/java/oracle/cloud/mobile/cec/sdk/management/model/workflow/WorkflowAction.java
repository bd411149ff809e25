/*
 * An action offered on a workflow task, with its name and type, both plain strings that Gson reads
 * and writes.
 */
package oracle.cloud.mobile.cec.sdk.management.model.workflow;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An action offered on a workflow task: {"name":"APPROVE","type":"..."}.
 */
public class WorkflowAction implements Serializable {
    /**
     * Kept as the server's raw text, such as "APPROVE"; nothing checks it against a fixed list.
     */
    @Expose @SerializedName("name") private String name;
    @Expose @SerializedName("type") private String type;

    public WorkflowAction() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
