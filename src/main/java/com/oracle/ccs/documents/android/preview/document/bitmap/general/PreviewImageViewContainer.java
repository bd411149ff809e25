/*
 * Shows one page of the bitmap preview inside the view pager and loads that page's image through
 * PreviewRequestManager. createInstance packs the 0-based page index, the file key and the
 * annotation settings, and onCreate reads the page index back. Between onResume and onPause the
 * container is registered with the manager for its file key. Request updates make it ask for its
 * page while it still has no bitmap, or show the request's error. Page selection events for its
 * file reset its zoom, and goIntoCreateModeIfRequired decides whether annotation creation should
 * resume.
 */
package com.oracle.ccs.documents.android.preview.document.bitmap.general;

import android.os.Bundle;

import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationRenderingMode;
import com.oracle.ccs.documents.android.preview.document.bitmap.AbstractPreviewImageViewContainer;
import com.oracle.ccs.documents.android.preview.document.bitmap.AnnotationsState;
import com.oracle.ccs.documents.android.preview.document.bitmap.DownloadingFileKey;
import com.squareup.otto.Subscribe;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.AnnotationInfoFormat;

import org.apache.commons.lang3.StringUtils;

public class PreviewImageViewContainer extends AbstractPreviewImageViewContainer {

    private static final Logger LOGGER = LogUtil.getLogger(PreviewImageViewContainer.class);

    private static final String INTENT_EXTRA_PAGE = "PAGE";

    public static PreviewImageViewContainer createInstance(int page, DownloadingFileKey downloadingFileKey, boolean isAnnotationsEnabled,
                                                           AnnotationsState previewTabSelectedAnnotationState, AnnotationInfoFormat annotationInfoCreateFormat){
        PreviewImageViewContainer previewPageFragment = new PreviewImageViewContainer();

        Bundle args = new Bundle();
        // The page is stored 0-based; getPageNumber adds one for display.
        args.putInt(INTENT_EXTRA_PAGE, page);
        args.putSerializable("DOWNLOADING_FILE_KEY", downloadingFileKey);
        args.putBoolean("INTENT_EXTRA_ANNOTATIONS_ENABLED", isAnnotationsEnabled);
        args.putSerializable("INTENT_EXTRA_ANNOTATIONS_STATE", previewTabSelectedAnnotationState);
        args.putSerializable("INTENT_EXTRA_ANNOTATION_INFO_CREATE_FORMAT_KEY", annotationInfoCreateFormat);
        previewPageFragment.setArguments(args);

        return previewPageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOGGER.log(Level.FINE, "PAGER FRAGMENT PreviewImageViewContainer : onCreate");
        pageIndex = getArguments().getInt(INTENT_EXTRA_PAGE);
    }

    @Override
    public void onResume() {
        super.onResume();
        LOGGER.log(Level.FINE, "PAGER FRAGMENT PreviewImageViewContainer : onResume");
        // Listens only while resumed, matching the fragment's register and unregister pair.
        PreviewRequestManager.instance().register(downloadingFileKey, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PreviewRequestManager.instance().unregister(this);
    }

    @Override
    public int getPageNumber() {
        return pageIndex + 1;
    }

    @Subscribe
    public void onPreviewSelectPage(PreviewFragmentBitmap.PreviewSelectPageEvent event) {
        // StringUtils.equals treats two null revisions as equal. Every page of the same file zooms
        // out on any selection, so a page left zoomed in shows at minimum zoom when the user
        // returns to it.
        if (event.fileResourceId.equals(downloadingFileKey.fileResourceId) && StringUtils.equals(event.revisionId, downloadingFileKey.revisionId)) {
            if (previewImageView != null) {
                previewImageView.zoomOutMin();
                previewImageView.requestLayout();
            }
        }
    }

    @Subscribe
    public void onRequestUpdated(PreviewRequestEvent event) {
        if (!event.previewRequest.previewObject.getDownloadingFileKey().equals(downloadingFileKey)) {
            return;
        }

        LOGGER.log(Level.FINE, "PAGER FRAGMENT PreviewImageViewContainer : onRequestUpdated, status = " + event.previewRequest.getStatus());
        //Only update the image if it's not already been set for this current page.
        if (bitmap == null) {
            // Check the cache as the page may have already been rendered
            if (event.previewRequest.hasCachedPagePreview(pageIndex)) {
                PreviewRequestManager.instance().requestPage(downloadingFileKey, pageIndex, this);
            } else {
                PreviewRequestHandler.Status handlerStatus = event.previewRequest.getStatus();

                // Without a cached page, Error shows the error, Running and Finished request the
                // page, and any other status does nothing.
                if (handlerStatus == PreviewRequestHandler.Status.Error) {
                    displayPreviewError(event.previewRequest.getError());
                } else if (handlerStatus == PreviewRequestHandler.Status.Running ||
                        handlerStatus == PreviewRequestHandler.Status.Finished) {
                    PreviewRequestManager.instance().requestPage(downloadingFileKey, pageIndex, this);
                }
            }
        }
    }

    /**
     * If we received the annotations, and this is the current tab, then goIntoCreateModeIfRequired.
     */
    @Override
    protected void goIntoCreateModeIfRequired() {
        // Only go into annotation creating mode if the user was previously creating a new annotation in preview
        // This requires that previous annotations were loaded before the toggle to the correct mode
        boolean notInAnnotatingMode = !annotationEditView.isInAnnotatingMode();
        // Example: the pager is on page 3, and this container holds page 2, so the result is
        // false; for page 3 with annotations loaded, not already annotating and the mode
        // ANNOTATION_BEING_CREATED, it is true.
        createModeRequired = pageIndex == pagersCurrentPageIndex && initialAnnotationsLoaded
                && notInAnnotatingMode && annotationRenderingMode == AnnotationRenderingMode.ANNOTATION_BEING_CREATED;
    }
}
