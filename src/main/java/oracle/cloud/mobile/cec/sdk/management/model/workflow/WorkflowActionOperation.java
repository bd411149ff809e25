/*
 * Gson-mapped workflow action. The request side is a tasks list of item and task id pairs, plus
 * the action value and comments. The response side is the items and failedItems lists of per-item
 * results. Both constructors put a single task in the list, and the single-value accessors read
 * only the first entry of each list.
 */
package oracle.cloud.mobile.cec.sdk.management.model.workflow;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * @hide Helper class to manage bulk action operation request and response models in one place
 */
public class WorkflowActionOperation {

    /**
     * A non-static inner class, so each Task belongs to an enclosing WorkflowActionOperation,
     * which is how the constructor creates it.
     */
    public class Task {
        @Expose
        @SerializedName("itemId")
        private String itemId;

        @Expose
        @SerializedName("taskId")
        private String taskId;

        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }
    }

    public class ItemResult {
        @Expose
        @SerializedName("id")
        private String id;

        @Expose
        @SerializedName("message")
        private String message;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    @Expose
    @SerializedName("tasks")
    private List<Task> tasks = new ArrayList<>();

    /**
     * Stays null unless filled by deserialization; getSuccessItem treats null and empty the same
     * way.
     */
    @Expose
    @SerializedName("items")
    private List<ItemResult> items = null;

    @Expose
    @SerializedName("failedItems")
    private List<ItemResult> failedItems = null;

    @Expose
    @SerializedName("value")
    private String value;

    @Expose
    @SerializedName("comments")
    private String comments;

    public WorkflowActionOperation(String itemId, String taskId, String value, String comments) {
        Task task = new Task();
        task.itemId = itemId;
        task.taskId = taskId;
        tasks.add(task);
        this.value = value;
        this.comments = comments;
    }

    /**
     * Dereferences getItem(), so a task without an item throws NullPointerException here.
     */
    public WorkflowActionOperation(WorkflowTask workflowTask, String value, String comments) {
        this(workflowTask.getItem().getId(), workflowTask.getId(), value, comments);
    }

    /**
     * Returns null once setTasks has replaced the list with null or an empty list.
     */
    public String getItemId() {
        if (tasks != null && tasks.size() > 0) {
            return tasks.get(0).itemId;
        }
        return null;
    }

    public String getTaskId() {
        if (tasks != null && tasks.size() > 0) {
            return tasks.get(0).taskId;
        }
        return null;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }

    public String getActionValue() {
        return value;
    }

    public void setActionValue(String value) {
        this.value = value;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * Only the first failed entry is returned, for example the single task sent by the
     * constructors.
     */
    public ItemResult getFailedItem() {
        if (failedItems != null && failedItems.size() > 0) {
            return failedItems.get(0);
        }
        return null;
    }

    public ItemResult getSuccessItem() {
        if (items != null && items.size() > 0) {
            return items.get(0);
        }
        return null;
    }

    /**
     * Decided by the items list alone: a non-empty items list counts as success whatever
     * failedItems holds.
     */
    public boolean isSuccess() {
        return getSuccessItem() != null;
    }
}
