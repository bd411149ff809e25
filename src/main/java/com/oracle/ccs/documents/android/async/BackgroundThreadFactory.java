/*
 * Makes threads that each lower their own priority to background before running the task. A shared
 * atomic counter numbers them from 1, so concurrent calls never get the same suffix.
 */
package com.oracle.ccs.documents.android.async;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads named "name-1", "name-2", ... that run at background priority.
 */
public final class BackgroundThreadFactory implements ThreadFactory {

    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    public BackgroundThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        return new Thread(() -> {
            // This runs inside the new thread because setThreadPriority changes the calling
            // thread's priority.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            runnable.run();
        }, name + '-' + count.incrementAndGet());
    }
}
