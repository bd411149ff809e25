package com.oracle.ccs.documents.android.api.progress;

/**
 * App interface for progress notification.
 */
public interface IProgressCallback {

    /**
     * This callback will be called by the connector so that the app gets
     * notified of progress updates for io transfer activities.
     * <p>
     * The callback will be executed within the context of the thread that is performing the
     * I/O operation.
     *
     * @param progressReport ProgressReport
     */
    void onProgress(ProgressReport progressReport);

}
