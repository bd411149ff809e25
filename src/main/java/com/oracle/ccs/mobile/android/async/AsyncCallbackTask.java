package com.oracle.ccs.mobile.android.async;

import android.os.Bundle;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.lang.ref.WeakReference;
import java.util.logging.Logger;

/**
 * This class is an extension of the pooled async task class. It reports a success or failure back to the caller's
 * callback once the task has finished.
 */
public abstract class AsyncCallbackTask<Params, Progress, Result> extends PooledAsyncTask<Params, Progress, Result> {

    /**
     * Logging tracing help.
     */
    protected final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /**
     * Holds onto the callback until this task is complete so that we may notify it when the task has finished.
     */
    protected WeakReference<IAsyncTaskCallback> m_callbackReference = null;
    /**
     * Callbacks are delivered only when this is positive. An id of 0 or less means the handler is
     * never notified.
     */
    protected final int m_iCallbackId;

    protected boolean m_bExceptionEncountered = false;
    protected Exception m_exception = null;
    protected int m_iErrorResourceId = 0;

    /**
     * Constructor that accepts a callback handler and the callback identifier that is reported back to it.
     * 
     * @param callbackHandler
     *            is the instance of the object that needs to be notified when the task has been completed.
     * @param iCallbackId
     *            is the callback code that the requesting object would like to use as a filter.
     */
    public AsyncCallbackTask(IAsyncTaskCallback callbackHandler, int iCallbackId) {
        // A weak reference, so this task does not keep the handler alive. If the handler is
        // collected before the task finishes, no notification is sent.
        m_callbackReference = new WeakReference<IAsyncTaskCallback>(callbackHandler);
        m_iCallbackId = iCallbackId;
    }

    /**
     * Constructor that accepts a callback handler, using a callback identifier of 0.
     * 
     * @param fileTaskHandler
     *            is the instance of the object that needs to be notified when the task has been completed.
     */
    public AsyncCallbackTask(IAsyncTaskCallback fileTaskHandler) {
        // With an id of 0, onPostExecute never notifies this handler.
        this(fileTaskHandler, 0);
    }

    /**
     * This method should be called by subclasses to record the exception.
     * 
     * @param exception
     *            is the exception that should be recorded.
     * @param iErrorResourceId
     *            is the error resource identifier that will be used to localize the exception as a string.
     */
    protected void onExecuteFail(Exception exception, int iErrorResourceId) {
        // Only this flag decides between error and response. If this is called more than once, the
        // last exception and resource id win.
        m_bExceptionEncountered = true;
        m_exception = exception;
        m_iErrorResourceId = iErrorResourceId;
    }

    /**
     * Notifies the callback, if it is still present and the callback identifier is positive, of the result of the
     * task.
     */
    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        // This is null when the handler has already been garbage collected.
        IAsyncTaskCallback callback = m_callbackReference.get();
        if( null != callback && m_iCallbackId > 0) {
            if(m_bExceptionEncountered) {
                // Every recorded failure is reported as ResultType.FAIL, whatever the exception
                // was.
                callback.onAsyncTaskError(m_iCallbackId, ResultType.FAIL, getFailureExtras(), m_exception,
                        m_iErrorResourceId);
            } else {
                callback.onAsyncTaskResponse(m_iCallbackId, getCallbackExtras());
            }
        }
    }

    /**
     * Allows for sub-classes to return a bundle that contains triggering parameters (information about the task). This
     * is then filled into the call-back.
     * 
     * @return null. If this is not wanted, override this method
     */
    protected Bundle getCallbackExtras() {
        return null;
    }

    /**
     * Allows for sub-classes to return a bundle that contains triggering parameters (information about the task). This
     * is then filled into the call-back.
     * 
     * @return null. If this is not wanted, override this method
     */
    protected Bundle getFailureExtras() {
        return null;
    }
}
