package com.oracle.ccs.documents.android.log;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.FileHandler;
import java.util.logging.LogRecord;

/**
 * This class provides a fully asynchronous implementation of {@link FileHandler}.
 */
public final class AsyncFileHandler extends FileHandler implements Runnable {

    /**
     * Holds the {@link LogRecord} beans pending to be written to the file.
     */
    private final BlockingQueue<LogRecord> pendingRecords = new ArrayBlockingQueue<>(64);

    /**
     * Thread responsible for polling {@link #pendingRecords record} queue and deliver new items to the file.
     */
    private final Thread publisher = new Thread(this, "log-publisher");

    public AsyncFileHandler(String pattern, int limit, int count, boolean append) throws IOException {
        super(pattern, limit, count, append);
        publisher.start();
    }

    @Override
    public void publish(LogRecord record) {
        // offer never blocks the caller. Once 64 records are pending, the record is discarded.
        pendingRecords.offer(record);
    }

    @Override
    public void run() {
        try {
            while (true) {
                // The level and filter checks of FileHandler run here, on the publisher thread.
                // The caller's thread never runs them.
                super.publish(pendingRecords.take());
            }
        }
        catch (InterruptedException threadInterrupted) {
            // Expected, ignorable.
        }

        super.close();
    }

    @Override
    public void close() {
        // Interrupting ends the take loop. Records still queued at that point are not written.
        publisher.interrupt();
        super.close();
    }
}
