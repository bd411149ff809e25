package com.oracle.ccs.documents.android.async;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BackgroundExecutors {
	
	/**
	 * Creates a thread pool that maintains a fixed number of threads.
	 * 
	 * @param taskName background executor task name
	 * @param numThreads the number of threads in the pool
	 * @return ThreadPoolExecutor
	 */
	public static ThreadPoolExecutor newFixedThreadPool(final String taskName, final int numThreads) {
		return newFixedThreadPool(taskName, numThreads, new LinkedBlockingQueue<Runnable>());
	}
	
	/**
	 * Creates a thread pool that maintains a fixed number of threads.
	 * 
	 * @param taskName background executor task name
	 * @param numThreads the number of threads in the pool
	 * @param workQueue the queue to use for holding tasks before they are executed.
	 * @return ThreadPoolExecutor
	 */
	public static ThreadPoolExecutor newFixedThreadPool(final String taskName, final int numThreads, final BlockingQueue<Runnable> workQueue) {
		final BackgroundThreadFactory defaultThreadFactory = new BackgroundThreadFactory(taskName);
		// Core size equals max size, so the pool never grows past numThreads. Core timeout lets
		// every thread exit after 30 idle seconds. With the default unbounded queue, extra tasks
		// wait rather than being rejected.
		final ThreadPoolExecutor executor = new ThreadPoolExecutor(numThreads, numThreads, 30L, TimeUnit.SECONDS, workQueue, defaultThreadFactory);
		executor.allowCoreThreadTimeOut(true);
		return executor;
	}
}
