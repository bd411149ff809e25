/*
 * Declares both ends of an indexing check: starting it for a list of files and receiving the
 * finished result; it extends Serializable.
 */
package com.oracle.ccs.documents.android;

import java.io.Serializable;
import java.util.List;

import oracle.webcenter.sync.data.File;

public interface IIndexingStatusMonitor extends Serializable
{

    public void indexingStatusTaskCompleted(GetFilesIndexingStatusTask.MonitorTaskResult monitorTaskResult);

    public void startMonitoring(
            List<? extends File> files);
}
