/*
 * Builds the JSON body of a bulk item operation from two parts: q, a search query selecting items
 * by id, and operations, a map from operation name to its arguments. Each setter writes one entry
 * under its own key, so calling the same setter twice replaces the earlier entry, and the
 * LinkedHashMap keeps entries in the order they were first added.
 */
package oracle.cloud.mobile.cec.sdk.management.model.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowActionOperation;
import oracle.cloud.mobile.oce.sdk.request.core.SearchQueryBuilder;

/**
 * Body of a bulk item operation: the items, as a query on their ids, and the operations, e.g.
 * {"q":"id eq \"A\" or id eq \"B\"","operations":{"setStatus":{"status":"approved"}}}.
 * Operations: setStatus{status}, publish{publishAt}, unpublish{}, workflowAction{tasks,value,comments}.
 */
public class BulkItemsQuery {
    /**
     * Starts empty, so a body sent before any item ids are set carries an empty query.
     */
    @Expose @SerializedName("q") private String q = "";
    @Expose @SerializedName("operations") private Map<String, Object> operations = new LinkedHashMap<>();

    public BulkItemsQuery() {
    }

    public String getQ() {
        return q;
    }

    public Map<String, Object> getOperations() {
        return operations;
    }

    /**
     * Replaces the whole query, so any ids set earlier are lost.
     */
    public void setItemIds(List<String> itemIds) {
        List<String> expressions = new ArrayList<>();
        if (itemIds != null) {
            for (String itemId : itemIds) {
                expressions.add(new SearchQueryBuilder().startExpression("id", SearchQueryBuilder.QueryOperator.EQUALS, itemId).build());
            }
        }
        // Each id becomes one id-equals expression, and the expressions are joined with " or ", so
        // ids A and B give two expressions joined by " or ". A null or empty list gives "".
        q = String.join(" or ", expressions);
    }

    public void setStatus(ApprovalStatus status) {
        Map<String, Object> operation = new LinkedHashMap<>();
        // status must not be null; its server string, such as "approved", is stored.
        operation.put("status", status.getName());
        operations.put("setStatus", operation);
    }

    public void setPublish(boolean publish, String publishAt) {
        Map<String, Object> operation = new LinkedHashMap<>();
        if (publish && publishAt != null) {
            operation.put("publishAt", publishAt);
        }
        // With publish false the entry goes under "unpublish" with an empty object and publishAt
        // is ignored. Publishing and unpublishing use different keys, so calling both leaves both
        // entries in the map.
        operations.put(publish ? "publish" : "unpublish", operation);
    }

    /**
     * Sets the workflow action and takes the items from its tasks.
     */
    public void setWorkflowActionOperation(WorkflowActionOperation workflowActionOperation) {
        // Item ids are collected in task order; with no tasks the query becomes empty.
        List<String> itemIds = new ArrayList<>();
        if (workflowActionOperation.getTasks() != null) {
            for (WorkflowActionOperation.Task task : workflowActionOperation.getTasks()) {
                itemIds.add(task.getItemId());
            }
        }
        // Goes through setItemIds, so any ids set before are replaced by the tasks' items. A later
        // call to setItemIds would in turn override them.
        setItemIds(itemIds);
        operations.put("workflowAction", workflowActionOperation);
    }
}
