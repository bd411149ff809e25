/*
 * Downloads the SVG rendition of one file revision in the background and hands its text to an
 * SVGDownloadTarget. performOperation opens the preview content stream for the key's resource id
 * and revision, reads the whole stream and decodes it into a String. A read error does not throw:
 * it is stored in readFailure and null is returned, so onPostExecuteSuccess checks that field
 * first and reroutes to onPostExecuteFailure. Each failure is mapped from its cause to a
 * PreviewError and passed to the target's onSVGLoadError.
 */
package com.oracle.ccs.documents.android.preview.document.html.svg;

import androidx.annotation.Nullable;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.preview.document.bitmap.BitmapPreviewUtils;
import com.oracle.ccs.documents.android.preview.document.bitmap.DownloadingFileKey;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.InputStream;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.exception.SyncException;

import org.apache.commons.io.IOUtils;

/**
 * Downloads the content of the stream of the svg rendition of the item, and feeds it back to the download target
 */
public final class DownloadSVGRenditionStreamTaskHTMLPreview extends SyncClientAsyncTask<String> {

    private final DownloadingFileKey downloadingFileKey;
    private SVGDownloadTarget svgDownloadTarget;

    private final boolean isDocsItem;

    /**
     * Written in performOperation on the background thread and read in onPostExecuteSuccess; it
     * stays null when the read succeeds.
     */
    private SyncAsyncTaskFailure readFailure;

    public static void createAndExecute(final DownloadingFileKey downloadingFileKey, final boolean isDocsItem, RequestContext requestContext, final SVGDownloadTarget svgDownloadTarget) {

        final DownloadSVGRenditionStreamTaskHTMLPreview downloadSVGRenditionStreamTaskHTMLPreview = new DownloadSVGRenditionStreamTaskHTMLPreview(downloadingFileKey, isDocsItem, svgDownloadTarget);
        downloadSVGRenditionStreamTaskHTMLPreview.setRequestContext(requestContext);
        downloadSVGRenditionStreamTaskHTMLPreview.executeConcurrent();
    }

    /**
     * Takes a boxed Boolean; assigning it to the primitive field unboxes it.
     */
    private DownloadSVGRenditionStreamTaskHTMLPreview(DownloadingFileKey downloadingFileKey, final Boolean isDocsItem, SVGDownloadTarget svgDownloadTarget) {
        this.downloadingFileKey = downloadingFileKey;
        this.svgDownloadTarget = svgDownloadTarget;
        this.isDocsItem = isDocsItem;
    }

    @Override
    protected String performOperation() throws SyncException {
        // A failure while opening the stream is thrown as a SyncException and reaches
        // onPostExecuteFailure through the base task, not through readFailure.
        InputStream inputStream = getClient().getPreviewService().getPreviewContentStream(downloadingFileKey.fileResourceId.id, downloadingFileKey.revisionId, isDocsItem).getInputStream();
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(inputStream);
        } catch (Exception e) {
            readFailure = new SyncAsyncTaskFailure(R.string.getting_rendition_stream_error, e);
            // Returning null makes the task complete as a success, which is why readFailure must
            // be checked on the success path.
            return null;
        } finally {
            // Closes the stream whether or not reading succeeds, swallowing any close error.
            IOUtils.closeQuietly(inputStream);
        }
        // Decodes with the platform default charset.
        return new String(bytes);
    }

    @Nullable
    private String getTextFromStream(InputStream stream) {
        byte[] bytes = null;

        try {
            bytes = IOUtils.toByteArray(stream);
            return new String(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecuteFailure(SyncAsyncTaskFailure syncAsyncTaskFailure) {
        // Only the failure's cause is used to pick the preview error, including for a stored
        // readFailure.
        final BitmapPreviewUtils.PreviewError previewError = BitmapPreviewUtils.toPreviewError(syncAsyncTaskFailure.cause);
        svgDownloadTarget.onSVGLoadError(previewError);
    }

    @Override
    protected void onPostExecuteSuccess(final String text) {
        // A read error arrives here with null text, so it is turned into the error callback before
        // the target can receive null.
        if (readFailure != null) {
            onPostExecuteFailure(readFailure);
            return;
        }
        svgDownloadTarget.onSVGLoaded(text);
    }

    /**
     * Implemented by the preview fragment: exactly one of the two callbacks runs per download, on
     * the path after the background work.
     */
    public interface SVGDownloadTarget {
        void onSVGLoaded(String file);

        void onSVGLoadError(BitmapPreviewUtils.PreviewError previewError);

    }
}
