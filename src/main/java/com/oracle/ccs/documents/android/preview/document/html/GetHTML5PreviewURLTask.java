/*
 * Fetches the HTML5 preview URL for one file version on a background task. createAndExecute builds
 * the task, gives the request context to the base SyncClientAsyncTask, and starts it with
 * executeConcurrent. performOperation asks the client's preview service for the URL and returns it
 * as an HTML5URLObtainedEvent, together with the file and version ids. A failure goes out on the
 * event bus as an HTML5URLFailedToBeObtainedEvent carrying the same ids.
 */
package com.oracle.ccs.documents.android.preview.document.html;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.async.BusProvider;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Gets the access link for the HTML5 preview
 */
public final class GetHTML5PreviewURLTask extends SyncClientAsyncTask<GetHTML5PreviewURLTask.HTML5URLObtainedEvent> {

    private final String fileId;
    private final String versionId;
    private final RequestContext requestContext;
    /**
     * Passed to the preview service unchanged, together with isMobile, to choose the kind of
     * preview URL requested.
     */
    private final boolean isDocsItem;
    private final boolean isMobile;

    public static void createAndExecute(final String fileId, final String versionId, final RequestContext requestContext, boolean isMobile, boolean isDocsItem) {
        final GetHTML5PreviewURLTask getHTML5PreviewURLTask = new GetHTML5PreviewURLTask(fileId, versionId, requestContext, isMobile, isDocsItem);
        // The same context goes to the base task here and into the field used by performOperation,
        // so the base task and the service call both use it.
        getHTML5PreviewURLTask.setRequestContext(requestContext);
        getHTML5PreviewURLTask.executeConcurrent();
    }

    private GetHTML5PreviewURLTask(String fileId, String versionId, RequestContext requestContext, boolean isMobile, boolean isDocsItem) {
        this.fileId = fileId;
        this.versionId = versionId;
        this.isDocsItem = isDocsItem;
        this.requestContext = requestContext;
        this.isMobile = isMobile;
    }

    @Override
    protected HTML5URLObtainedEvent performOperation() throws SyncException {
        // Runs on the background thread; a SyncException thrown here does not reach the return, so
        // no success event is built.
        final String url = getClient().getPreviewService().getHTML5PreviewURL(fileId, versionId, requestContext, isMobile, isDocsItem);
        return new HTML5URLObtainedEvent(fileId, versionId, url);
    }

    /**
     * A non-static inner class, so each event holds a reference to the task that created it.
     */
    public class HTML5URLObtainedEvent {
        String fileId;
        String versionId;
        String url;

        HTML5URLObtainedEvent(String fileId, String versionId, String url) {
            this.fileId = fileId;
            this.versionId = versionId;
            this.url = url;

        }
    }

    public class HTML5URLFailedToBeObtainedEvent {
        String fileId;
        String versionId;
        SyncAsyncTaskFailure failure;

        public HTML5URLFailedToBeObtainedEvent(String fileId, String versionId, SyncAsyncTaskFailure failure) {
            this.fileId = fileId;
            this.versionId = versionId;
            this.failure = failure;
        }
    }

    @Override
    protected void onPostExecuteFailure(SyncAsyncTaskFailure syncAsyncTaskFailure) {
        // The ids let subscribers match the failure to the file and version they asked for.
        BusProvider.eventBus().post(new HTML5URLFailedToBeObtainedEvent(fileId, versionId, syncAsyncTaskFailure));
    }
}
