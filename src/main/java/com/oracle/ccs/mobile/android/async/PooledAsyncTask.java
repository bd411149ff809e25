package com.oracle.ccs.mobile.android.async;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * An AsyncTask that can also run on the app's own pools: {@link #DUAL_THREAD_EXECUTOR} runs two
 * tasks at a time (image loading), {@link #SERIAL_EXECUTOR} one after the other.
 */
public abstract class PooledAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public static final Executor DUAL_THREAD_EXECUTOR = newPool(2);

    public static final Executor SERIAL_EXECUTOR = newPool(1);

    private static Executor newPool(int threads) {
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
