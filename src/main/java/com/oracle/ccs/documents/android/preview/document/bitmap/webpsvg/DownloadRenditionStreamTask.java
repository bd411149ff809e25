/*
 * Downloads a file's preview rendition through the sync client and turns it into a Bitmap, either
 * by rendering SVG content or by decoding WebP bytes, then hands the outcome to a preview target.
 * createAndExecute builds a task with the file key and format flags, attaches the request context
 * and starts it. performOperation calls the shared static loader, and the success and failure
 * callbacks pass the bitmap, or a mapped preview error, to the target if it is still reachable.
 * The static SVG thumbnail entry point reuses the same loader with the thumbnail flag set.
 */
package com.oracle.ccs.documents.android.preview.document.bitmap.webpsvg;

import android.graphics.Bitmap;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.preview.document.bitmap.BitmapPreviewUtils;
import com.oracle.ccs.documents.android.preview.document.bitmap.DownloadingFileKey;
import com.oracle.ccs.documents.android.preview.document.bitmap.PreviewImageLoadTarget;
import com.oracle.ccs.documents.android.util.SVGUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.exception.SyncException;

public final class DownloadRenditionStreamTask extends SyncClientAsyncTask<Bitmap> {

    /**
     * Largest texture size used to cap decoding, shared by every task in the process; it is 0
     * until the first WebP decode passes it through BitmapPreviewUtils.calculateMaxTextureSize,
     * and the result is stored back here for later decodes.
     */
    private static int maxTextureSize = 0;

    private final DownloadingFileKey downloadingFileKey;
    /**
     * Held weakly so a pending download does not keep the target, such as the image container
     * fragment, from being collected; the constructor replaces this initial empty reference.
     */
    private WeakReference<PreviewImageLoadTarget> previewImageLoadTargetRef = new WeakReference<PreviewImageLoadTarget>(null);
    private final boolean isDocsItem;
    private final boolean isSVG;

    public static void createAndExecute(DownloadingFileKey downloadingFileKey, boolean isDocsItem, boolean isSVG, RequestContext requestContext,
            PreviewImageLoadTarget previewImageLoadTarget) {
        DownloadRenditionStreamTask task = new DownloadRenditionStreamTask(downloadingFileKey, isDocsItem, isSVG, previewImageLoadTarget);
        // Set before executeConcurrent so the context is already in place when the task runs.
        task.setRequestContext(requestContext);
        task.executeConcurrent();
    }

    private DownloadRenditionStreamTask(DownloadingFileKey downloadingFileKey, boolean isDocsItem, boolean isSVG,
            PreviewImageLoadTarget previewImageLoadTarget) {
        this.downloadingFileKey = downloadingFileKey;
        this.previewImageLoadTargetRef = new WeakReference<PreviewImageLoadTarget>(previewImageLoadTarget);
        this.isDocsItem = isDocsItem;
        this.isSVG = isSVG;
    }

    @Override
    protected Bitmap performOperation() throws SyncException {
        // A full preview, not a thumbnail: isThumbnail is false and the size argument is 0, so SVG
        // content goes through getSVGBitmapForPreview and WebP content through getWebPBitmap.
        return getBitmapSynchronously(getClient(), downloadingFileKey.fileResourceId.id,
                downloadingFileKey.revisionId, isDocsItem, isSVG, false, 0);
    }

    private static Bitmap getBitmapSynchronously(SyncClient client, String fileId, String fileVersion, boolean isDocsItem,
            boolean isSVG, boolean isThumbnail, int thumbnailSize) throws SyncException {
        // The content is fetched before the format branch; the SVG path reads it as a stream,
        // while the WebP path reads all of its bytes into memory.
        FileContent fileContent = client.getPreviewService().getPreviewContentStream(fileId, fileVersion, isDocsItem);
        //SVG format
        if (isSVG) {
            Bitmap bitmap = null;
            // Thumbnails get a checkerboard background drawn behind the SVG; full previews are
            // rendered with the given size instead.
            if (isThumbnail) {
                bitmap = SVGUtils.getSVGBitmapForThumbnailWithCheckerboard(fileContent.getInputStream());
            } else {
                bitmap = SVGUtils.getSVGBitmapForPreview(fileContent.getInputStream(), thumbnailSize);
            }
            return bitmap;
        }
        //WebP format
        return getWebPBitmap(fileContent);
    }

    /**
     * Returns a thumbnail with a checkerboard background for an SVG file.
     * @param client sync client
     * @param fileId
     * @param revisionId
     * @param isDocsItem
     * @return Bitmap thumbnail image
     * @throws SyncException
     */
    public static Bitmap getSvgThumbnailBitmapSynchronously(SyncClient client, String fileId, String revisionId, boolean isDocsItem) throws SyncException {
        //SVG format
        return getBitmapSynchronously(client, fileId, revisionId, isDocsItem, true, true, 0);
    }

    /**
     * Decodes the bitmap of a WebP file. Not to be used for
     * SVG file.
     * @param fileContent
     * @return Bitmap webp image
     */
    private static Bitmap getWebPBitmap(FileContent fileContent) {
        Bitmap bitmap = null;
        //WebP format
        try {
            final byte[] byteArray = fileContent.getBytes();
            // Example: the first call passes 0 and stores whatever limit the helper computes, and
            // later calls from any task pass that stored limit back in.
            maxTextureSize = BitmapPreviewUtils.calculateMaxTextureSize(maxTextureSize);
            bitmap = BitmapPreviewUtils.decodeBitmap(maxTextureSize, byteArray);
            return bitmap;
        } catch (IOException e) {
            // Read failures surface as SyncException, so they fit the exception that
            // performOperation declares.
            throw new SyncException();
        }
    }

    @Override
    protected void onPostExecuteFailure(SyncAsyncTaskFailure failure) {
        // Null when the target has been collected, in which case the error is dropped without
        // notice.
        PreviewImageLoadTarget previewImageLoadTarget = previewImageLoadTargetRef.get();
        if (previewImageLoadTarget != null) {
            previewImageLoadTarget.onImageLoadError(BitmapPreviewUtils.toPreviewError(failure.cause));
        }
    }

    @Override
    protected void onPostExecuteSuccess(Bitmap bitmap) {
        // Null when the target has been collected, in which case the bitmap is not delivered to
        // anyone.
        PreviewImageLoadTarget previewImageLoadTarget = previewImageLoadTargetRef.get();
        if (previewImageLoadTarget != null) {
            previewImageLoadTarget.onImageLoaded(bitmap);
        }
    }
}
