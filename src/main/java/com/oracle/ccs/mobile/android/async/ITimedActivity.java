package com.oracle.ccs.mobile.android.async;

/**
 * Interface that provides a mechanism for timer call backs. Can also be used to poll for status updates on the UI
 * periodically too.
 */
public interface ITimedActivity {

    /**
     * Called when the timed task was executed.
     * 
     * @param iTimerActivityId
     *            is the future identifier so that the calling object may tell timed activities apart.
     */
    public void onTimedActivityExecute(int iTimerActivityId);
}
