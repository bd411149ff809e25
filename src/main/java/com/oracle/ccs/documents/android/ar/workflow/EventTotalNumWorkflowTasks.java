/*
 * Event object holding a total workflow task count, set by its constructor.
 */
package com.oracle.ccs.documents.android.ar.workflow;

public class EventTotalNumWorkflowTasks {
  int totalNumberOfWorkflowTasks = 0;

  public EventTotalNumWorkflowTasks(int totalNumberOfWorkflowTasks) {
    this.totalNumberOfWorkflowTasks = totalNumberOfWorkflowTasks;
  }
}
