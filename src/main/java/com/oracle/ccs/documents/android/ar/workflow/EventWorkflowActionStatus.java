/*
 * Event object wrapping one WorkflowActionStatus, which a package-private constructor sets and
 * getStatus returns.
 */
package com.oracle.ccs.documents.android.ar.workflow;

import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowActionStatus;

public class EventWorkflowActionStatus {
  private WorkflowActionStatus mWorkflowActionStatus;

  EventWorkflowActionStatus(WorkflowActionStatus workflowActionStatus) {
    mWorkflowActionStatus = workflowActionStatus;
  }

  public WorkflowActionStatus getStatus() {
    return mWorkflowActionStatus;
  }
}
