/*
 * Pairs an indexing result with the id of the monitor that asked for it, so event receivers can
 * tell whose request finished.
 */
package com.oracle.ccs.documents.android;

import java.util.UUID;

public class IndexStatusObtainedEvent
{
    public IndexStatusObtainedEvent(UUID monitorID, GetFilesIndexingStatusTask.MonitorTaskResult result)
    {
        this.monitorID = monitorID;
        this.result = result;
    }

    public UUID monitorID;
    public GetFilesIndexingStatusTask.MonitorTaskResult result;
}
