package oracle.cloud.mobile.cec.sdk.management.model.workflow;

import com.google.gson.JsonElement;

import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.model.common.PaginatedListResponse;

/**
 * @hide Used internally to deserialize workflow tasks in Workflow Review.
 */
public class WorkflowTaskList  extends PaginatedListResponse<WorkflowTask> {

    /**
     * Parses one list element. Transient run-time fields of WorkflowTask are not read from JSON.
     */
    @Override
    protected WorkflowTask deserializeObj(JsonElement json) {
        return gson().fromJson(json, WorkflowTask.class);
    }

    public void setList(List<WorkflowTask> list) { deserializedItems = list; }
    /**
     * Appends in place, so the list given to setList must be mutable. After setList(null), the new
     * items are dropped.
     */
    public void addToList(List<WorkflowTask> list) {
        // deserializedItems may be null after setList(null)
        if (deserializedItems != null) {
            deserializedItems.addAll(list);
        }
    }
}
