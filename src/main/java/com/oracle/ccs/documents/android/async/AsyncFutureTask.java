/*
 * Runs a Callable as a FutureTask, then calls onDone on the Android main thread once the task
 * finishes, fails or is cancelled.
 */
package com.oracle.ccs.documents.android.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public abstract class AsyncFutureTask<T> extends FutureTask<T> {

	private static final int MESSAGE_DONE = 1;

	private static final Handler HANDLER = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(final Message msg) {
			if (msg.what == MESSAGE_DONE) {
				((AsyncFutureTask<?>) msg.obj).onDone();
			}
		}
	};

	protected AsyncFutureTask(final Callable<T> callable) {
		super(callable);
	}

	/**
	 * FutureTask calls done on the thread that finished or cancelled the task; posting to the
	 * main-looper handler moves onDone onto the main thread.
	 */
	@Override
	protected final void done() {
		HANDLER.obtainMessage(MESSAGE_DONE, this).sendToTarget();
	}

	protected abstract void onDone();
}
