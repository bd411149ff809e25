/*
 * Gson model of one workflow review task. The assigned roles, due date, initiator, target item,
 * source, workflow and available actions come from JSON. Two transient fields, the action status
 * and an accessibility flag, hold run-time state that Gson neither reads nor writes. Helper
 * getters null-check nested objects and lists and return a default instead of throwing.
 * getDueDateForSorting turns the due date into a millisecond value that can be compared as a sort
 * key.
 */
package oracle.cloud.mobile.cec.sdk.management.model.workflow;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.oce.sdk.model.ContentObject;
import oracle.cloud.mobile.oce.sdk.model.date.ContentDate;

/**
 * @hide Used internally to deserialize workflow tasks in Workflow Review.
 */
public class WorkflowTask extends ContentManagementObject {

    /**
     * Null when the JSON has no assignedTo entry; getAssignedToRoleName reads only the first
     * element.
     */
    @Expose
    @SerializedName("assignedTo")
    private List<AssignedTo> assignedTo = null;
    @Expose
    @SerializedName("dueDate")
    private ContentDate dueDate;
    @Expose
    @SerializedName("initiatedBy")
    private String initiatedBy;
    /**
     * Nested item that the digital-asset check, thumbnail setter and item-name getter all go
     * through, each skipping work when it is null.
     */
    @Expose
    @SerializedName("item")
    private WorkflowCaasItem item;
    @Expose
    @SerializedName("source")
    private String source;
    @Expose
    @SerializedName("workflow")
    private Workflow workflow;
    @Expose
    @SerializedName("actions")
    private List<WorkflowAction> actions = null;


    /**
     * The class for WorkflowActionStatus is not really part of the JSON POJO
     * It's only used to hold locally run time status of a particular WorkflowTask
     */
    transient WorkflowActionStatus workflowActionStatus = new WorkflowActionStatus();

    /**
     * Returns the task's own status object by reference, so changes made through it show on this
     * task.
     */
    public WorkflowActionStatus getWorkflowActionStatus() {
        return workflowActionStatus;
    }
    public void setWorkflowActionStatus(WorkflowActionStatus actionStatus) {
        workflowActionStatus = actionStatus;
    }
    /**
     * Delegates to the status object, so it throws NullPointerException if setWorkflowActionStatus
     * was given null.
     */
    public WorkflowActionStatus.State getWorkflowActionState() {
        return workflowActionStatus.getState();
    }

    /**
     * A task with no item counts as not a digital asset; otherwise the item decides.
     */
    public boolean isDigitalAsset() {
        if (item == null) {
            return false;
        }
        return item.isDigitalAsset();
    }
    /**
     * Does nothing when the task has no item, so the URL is dropped.
     */
    public void setThumbnailImageUrl(String url) {

        if (item != null) {
            item.setThumbnailImageUrl(url);
        }
    }

    /**
     * Uses the parsed due date's epoch milliseconds, so comparing two tasks' values orders them by
     * due date.
     */
    public Long getDueDateForSorting() {
        if (dueDate != null) {
            return dueDate.getDateParser().getTimeInMilliseconds();
        }
        /* no duedate, simulate 1/1/2100 (should be enough) for sorting logic
         * these tasks would be at the end of list sorted by due date
         */
        return 4102473600000L;
    }

    /**
     * Returns the id field of the first assignee as the role name, not its type.
     */
    public String getAssignedToRoleName() {
        // only the first assigned role is used
        if ((assignedTo != null) && (assignedTo.size() > 0)) {
            return assignedTo.get(0).getId();
        }
        // shouldn't  ever be here
        return null;
    }

    public String getWorkflowName() {
        if (workflow!= null) {
            return workflow.getName();
        }
        // shouldn't  ever be here
        return null;
    }

    public String getItemName() {
        if (item!= null) {
            return item.getName();
        }
        // shouldn't  ever be here
        return null;
    }

    /**
     * Transient, so its value comes only from the initial true or setItemAccessible, never from
     * JSON.
     */
    transient boolean itemAccessible = true;
    public boolean isItemAccessible() {
        return itemAccessible;
    }
    public void setItemAccessible(boolean itemAccessible) {
        this.itemAccessible = itemAccessible;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<AssignedTo> getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(List<AssignedTo> assignedTo) {
        this.assignedTo = assignedTo;
    }

    public ContentDate getDueDate() {
        return dueDate;
    }

    public void setDueDate(ContentDate dueDate) {
        this.dueDate = dueDate;
    }

    public String getInitiatedBy() {
        return initiatedBy;
    }

    public void setInitiatedBy(String initiatedBy) {
        this.initiatedBy = initiatedBy;
    }

    public WorkflowCaasItem getItem() {
        return item;
    }

    public void setItem(WorkflowCaasItem item) {
        this.item = item;
    }

    public Workflow getWorkflow() {
        return workflow;
    }

    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }


    public List<WorkflowAction> getWorkflowActions() {
        return actions;
    }
    public void setWorkflowActions(List<WorkflowAction> actions) {
        this.actions = actions;
    }

    /**
     * Reports this object to the shared ContentManagementObject code as the workflow-tasks type.
     */
    @Override
    public TypeName getObjectType() {
        return TypeName.WORKFLOW_TASKS;
    }


    /**
     * True only when the actions list exists and has at least one entry.
     */
    public boolean hasActions() {
        return (actions!= null && actions.size() > 0);
    }

    /**
     * @hide
     */
    public class AssignedTo extends ContentObject {

        /**
         * Read by getAssignedToRoleName as the role name of the first assignee.
         */
        @Expose
        @SerializedName("id")
        private String id;
        @Expose
        @SerializedName("type")
        private String type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

    }


}
