/*
 * Starts an indexing status task for a list of files and, when it completes, posts the result as
 * an event tagged with this monitor's random id.
 */
package com.oracle.ccs.documents.android;

import com.oracle.ccs.documents.android.async.ScopedBus;
import com.oracle.ccs.documents.android.log.LogUtil;

import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.File;

public class IndexingStatusMonitor implements IIndexingStatusMonitor
{

    private final static Logger LOGGER = LogUtil.getLogger(IndexingStatusMonitor.class);

    private UUID id;
    public UUID getId() { return id; }

    public IndexingStatusMonitor()
    {
        // Each monitor gets its own random id, so listeners can match IndexStatusObtainedEvent to
        // this instance.
        this.id = UUID.randomUUID();
    }

    @Override
    public void startMonitoring(
            final List<? extends File> files)
    {
        LOGGER.log (Level.INFO,
                "Monitoring " + files.size() + " files");

        // Passes itself so the task calls indexingStatusTaskCompleted on this monitor when it
        // finishes.
        GetFilesIndexingStatusTask.execute(
                this,
                files);
    }

    @Override
    public void indexingStatusTaskCompleted(
            GetFilesIndexingStatusTask.MonitorTaskResult monitorTaskResult)
    {
        final ScopedBus bus = new ScopedBus();
        bus.post(new IndexStatusObtainedEvent(id, monitorTaskResult));

    }
}
