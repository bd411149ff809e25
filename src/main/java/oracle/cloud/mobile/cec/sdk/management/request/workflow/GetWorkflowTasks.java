/*
 * Pages through workflow tasks. The request adds only the WORKFLOW_TASKS object type and the
 * WorkflowTaskList result class; everything else, including the call, is inherited from the
 * paginated base.
 */
package oracle.cloud.mobile.cec.sdk.management.request.workflow;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowTaskList;
import oracle.cloud.mobile.cec.sdk.management.request.ObservablePaginatedManagementRequest;

/**
 * Lists the workflow tasks assigned to the user (GET workflowTasks).
 */
public class GetWorkflowTasks extends ObservablePaginatedManagementRequest<GetWorkflowTasks, WorkflowTaskList> {
    public GetWorkflowTasks(ContentManagementClient client) {
        super(client, ContentManagementObject.TypeName.WORKFLOW_TASKS, WorkflowTaskList.class);
    }
}
