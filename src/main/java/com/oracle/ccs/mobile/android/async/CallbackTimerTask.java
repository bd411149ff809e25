package com.oracle.ccs.mobile.android.async;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.lang.ref.WeakReference;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements a Timer.Task that will execute the ITimedActivity interface. This is a helper method that will do the
 * callback for you.
 * 
 */
public class CallbackTimerTask extends TimerTask {

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /**
     * A weak reference, so a pending timer does not keep the handler alive.
     */
    private WeakReference<ITimedActivity> m_callbackReference = null;
    private int m_iTimedActivityId = 0;

    /**
     * Create a timer with a callback handler (by the object that will be executing the timing tasks). Note that this
     * object keeps a reference to this handler in as a weak reference, so the calling object may still be garbage
     * collected.
     * 
     * @param iTimedActivityId
     *            is the task identifier that may be used to differentiate the pending tasks when the callback is
     *            executed.
     */
    public CallbackTimerTask(ITimedActivity callbackHandler, int iTimedActivityId) {
        m_callbackReference = new WeakReference<ITimedActivity>(callbackHandler);
        m_iTimedActivityId = iTimedActivityId;
    }

    /**
     * Create a timer with a callback handler (by the object that will be executing the timing tasks). Note that this
     * object keeps a reference to this handler in as a weak reference, so the calling object may still be garbage
     * collected.
     */
    public CallbackTimerTask(ITimedActivity callbackHandler) {
        this(callbackHandler, 0);
    }

    /**
     * Runs the timed task. Will attempt to do the callback when called. If no callback is present this method will
     * call the TimedTask's cancel method.
     */
    @Override
    public void run() {
        // Catches every Exception because an exception escaping a java.util.Timer task ends the
        // Timer thread and stops all of its other tasks.
        try {

            // Get the object that the caller should like to have executed.
            ITimedActivity callback = m_callbackReference.get();

            // Check for null, if it was cleared by the VM we need to stop.
            if(null == callback) {
                // Only this task stops running; the Timer and any other tasks scheduled on it
                // carry on.
                cancel();
            } else {
                // Handlers built without an id receive 0 here.
                callback.onTimedActivityExecute(m_iTimedActivityId);
            }
        } catch (Exception ex) {
            s_logger.log(Level.SEVERE, "Unable to execute timer on the given callback handler. The UI was not "
                    + "updated properly.", ex);
        }
    }
}
