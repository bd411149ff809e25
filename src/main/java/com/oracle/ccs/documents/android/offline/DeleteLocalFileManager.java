/*
 * Deletes files after a delay on one Timer and tracks the pending task for each absolute path in a
 * map, so a scheduled deletion can be cancelled before it fires. All map access is synchronized on
 * that map, including the check inside each task.
 */
package com.oracle.ccs.documents.android.offline;

import com.oracle.ccs.documents.android.log.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A little class for managing deferred file deletions.
 */
public class DeleteLocalFileManager {

    private static final Logger LOG = LogUtil.getLogger(DeleteLocalFileManager.class);

    private final Timer deleteTimer = new Timer();

    private final Map<String, TimerTask> deleteTasks = new HashMap<>();

    public void cancelFileDeletionTask(File file) {
        synchronized (deleteTasks) {
            String path = file.getAbsolutePath();
            TimerTask deleteTask = deleteTasks.get(path);
            if (deleteTask != null) {
                // TimerTask.cancel() cannot stop a run already in progress, so removing the entry
                // here is what makes such a run skip the delete.
                deleteTask.cancel();
                deleteTasks.remove(path);
            }
        }
    }

    /**
     * Schedule a delete task for the given {@link File}.
     *
     * @param outFile The file to delete after {@code delayMillis} milliseconds.
     * @param delayMillis The number of milliseconds to wait before deleting.
     */
    public void scheduleFileDeletionTask(final File outFile, long delayMillis) {
        final String path = outFile.getAbsolutePath();
        synchronized (deleteTasks) {
            TimerTask deleteTask = new TimerTask() {

                @Override
                public void run() {
                    synchronized (deleteTasks) {
                        // A missing entry means the deletion was cancelled after the timer picked
                        // up the task, so the file is kept.
                        if (deleteTasks.get(path) != null) {
                            boolean result = outFile.delete();
                            LOG.log(Level.INFO, "Deleted temp file " + outFile.getAbsolutePath() + "; result="
                                    + Boolean.toString(result));

                            deleteTasks.remove(path);
                        }
                    }
                }
            };
            deleteTasks.put(path, deleteTask);

            // A negative delay makes Timer.schedule throw IllegalArgumentException.
            deleteTimer.schedule(deleteTask, delayMillis);
        }
    }
}
