/*
 * Downloads the bytes of one preview page for an item revision as a Callable. It checks network
 * connectivity, binds the supplied request context to the running thread, fetches the page through
 * the sync client for the item's server account, and passes the bytes to the disk cache
 * asynchronously before returning them. Success reports a connected status, a missing network
 * reports unavailability for both connections, and other non-I/O failures go to a shared handler.
 * Each caught failure ends with a zero-length array instead of an exception.
 */
package com.oracle.ccs.documents.android.preview.document.bitmap.general;

import android.os.SystemClock;
import android.util.Log;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.util.ConnectivityUtils;
import com.oracle.ccs.mobile.ConnectionState;

import java.io.IOException;
import java.util.concurrent.Callable;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.PreviewPageInfo;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.SyncIOException;

public final class DownloadPreviewCallable implements Callable<byte[]> {

    private final ResourceId itemResourceId;

    private final String revisionId;

    private final boolean isDocsItem;

    private final PreviewPageInfo previewPageInfo;

    private final PreviewKey cacheKey;

    private final RequestContext requestContext;

    /**
     * Set at construction, so the start log shows how long the task waited before running: created
     * at 1000 ms and started at 1250 ms logs "queued 250ms".
     */
    private final long createdTime = SystemClock.elapsedRealtime();

    public DownloadPreviewCallable(ResourceId itemResourceId, String revisionId, boolean isDocsItem,
                                   PreviewPageInfo previewPageInfo, PreviewKey cacheKey, RequestContext requestContext) {
        this.itemResourceId = itemResourceId;
        this.revisionId = revisionId;
        this.isDocsItem = isDocsItem;
        this.previewPageInfo = previewPageInfo;
        this.cacheKey = cacheKey;
        this.requestContext = requestContext;
    }

    @Override
    public byte[] call() throws IOException, SyncException {
        long start = SystemClock.elapsedRealtime();
        Log.i("Preview", "DownloadPreviewCallable start (queued " + (start - createdTime) + "ms)");

        FileContent previewContent = null;

        int byteCount = 0;
        try {
            // Runs before the context is bound, so with no network the request is never sent and
            // control goes straight to the NetworkNotReadyException branch.
            ConnectivityUtils.checkConnectivity(ContentApplication.appCtx());
            // The context is bound to this thread, so the finally block clears it to keep it from
            // reaching the next task run on the same thread.
            RequestContext.setCurrent(requestContext);

            // Download the preview page content
            // WARNING: This byte array might be huge
            previewContent = SyncClientManager.getClient(itemResourceId.serverAccountId)
                    .getPreviewService().getPreviewContent(itemResourceId.id, revisionId,
                            previewPageInfo, isDocsItem);
            byte[] bytes = previewContent.getBytes();
            // Stays 0 on any failure, so the end log reports 0 bytes.
            byteCount = bytes.length;

            // Store in the cache
            PreviewRequestHandlerImpl.getDiskCache().putAsync(cacheKey, bytes);

            // Notify that connection with server is fine
            CloudDocumentsApplication.onDOCSConnectionStatusChanged(ConnectionState.CONNECTED);

            return bytes;

        } catch (ConnectivityUtils.NetworkNotReadyException e) {
            // Notify that network is not available
            CloudDocumentsApplication.onDOCSConnectionStatusChanged(ConnectionState.NETWORK_UNAVAILABLE);
            CloudDocumentsApplication.onOSNConnectionStatusChanged(ConnectionState.NETWORK_UNAVAILABLE);
        } catch (SyncIOException e) {
            // I/O failures are ignored; an empty result is returned
        } catch (Exception e) {
            SyncAsyncTaskFailure.handleNetworkConnectionOrServerIssue(e);
        } finally {
            RequestContext.clearCurrent();
            // previewContent is still null here if the failure came before the download returned.
            FileContent.closeQuietly(previewContent);
            Log.i("Preview", "DownloadPreviewCallable end (" + byteCount + " bytes, " + (SystemClock.elapsedRealtime() - start) + " ms)");
        }

        // On error return empty content
        return new byte[0];
    }
}
