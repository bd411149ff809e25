/*
 * A java.util.Timer task that calls back an ITimedActivity with a fixed id, and cancels itself
 * once that callback has been garbage-collected.
 */
package com.oracle.ccs.documents.android.async;

import com.oracle.ccs.documents.android.log.LogUtil;

import java.lang.ref.WeakReference;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CallbackTimerTask  extends TimerTask {
	private static final Logger LOG = LogUtil.getLogger(CallbackTimerTask.class);
	/**
	 * Weak, so a scheduled timer does not keep the callback object, such as an activity, alive.
	 */
	private WeakReference<ITimedActivity> callbackReference = null;
	private int m_iTimedActivityId = 0;
	
	public CallbackTimerTask(ITimedActivity callback,int iTimedActivityId) {
		super();
		this.callbackReference = new WeakReference<>(callback);
		this.m_iTimedActivityId =iTimedActivityId;
	}
	
	public CallbackTimerTask(ITimedActivity callback) {
		this(callback,0);
	}

	@Override
	public void run() {
		try {
			final ITimedActivity callbackHandler = callbackReference.get();	
			if (callbackHandler == null) {
				// The callback is gone, so cancelling stops this task from running again on its
				// timer.
				cancel();
			}
			else {
				callbackHandler.onTimedActivityExecute(m_iTimedActivityId);
			}
		} 
		catch (Exception e) {
			LOG.log(Level.SEVERE, "Unable to execute timer on the given callback handler. The UI was not updated properly.",e);
			
		}
	}
}
