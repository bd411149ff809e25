/*
 * Callback that receives an async task's response or error, tagged with the caller's id, and
 * supplies a Context.
 */
package com.oracle.ccs.mobile.android.async;

import android.content.Context;
import android.os.Bundle;

public interface IAsyncTaskCallback {

    public void onAsyncTaskResponse(int iCallbackId, Bundle extras);
    public void onAsyncTaskError(int iCallbackId, ResultType failure, Bundle extras, Exception exception, int iErrorResourceId);

    public Context getContext();
}
