package com.oracle.ccs.mobile.android.ui.image;

import android.graphics.drawable.Drawable;

/**
 * Used to notify about download task completion.
 */
public interface ImageGetterTaskListener
{
    /**
     * Called when task completed with a drawable.
     */
    void onSuccess(ImageGetterTaskData data, Drawable drawable);

    /**
     * Called when task completed without a drawable.
     */
    void onFailed(ImageGetterTaskData data);
}
