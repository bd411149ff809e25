/*
 * Child fragment that loads and displays one WebP or SVG preview image, building on the shared
 * image container behaviour of its base class. createInstance stores the request context, file
 * key, format flags and annotation settings as arguments, and onCreate reads back the ones this
 * class keeps. Every onResume starts a new download task with this fragment as the load target.
 * Whether the image loads or fails, it posts a RenditionStreamObtained event carrying its file key
 * so the parent preview fragment can finish its loading steps.
 */
package com.oracle.ccs.documents.android.preview.document.bitmap.webpsvg;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationRenderingMode;
import com.oracle.ccs.documents.android.preview.document.bitmap.AbstractPreviewImageViewContainer;
import com.oracle.ccs.documents.android.preview.document.bitmap.BitmapPreviewUtils;
import com.oracle.ccs.documents.android.preview.document.bitmap.DownloadingFileKey;
import com.oracle.ccs.documents.android.preview.document.bitmap.general.PreviewRequestManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.AnnotationInfoFormat;

/**
 * Fragment used to render Webp and SVG files.<br/>
 */
public class PreviewImageViewContainerWebpSVG extends AbstractPreviewImageViewContainer {

    private static final Logger LOGGER = LogUtil.getLogger(PreviewImageViewContainerWebpSVG.class);

    /**
     * Filled from the arguments in onCreate and passed to each download task started in onResume.
     */
    private RequestContext requestContext;
    private boolean isDocsItem;
    private boolean isSVG;


    public static PreviewImageViewContainerWebpSVG createInstance(RequestContext requestContext, DownloadingFileKey downloadingFileKey,
            boolean isDocsItem, boolean isSVG, boolean annotationsEnabled, AnnotationInfoFormat annotationFormat) {
        PreviewImageViewContainerWebpSVG previewImageViewContainer = new PreviewImageViewContainerWebpSVG();
        Bundle args = new Bundle();
        args.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
        // downloadingFileKey is not read back in this class's onCreate; onResume relies on the
        // inherited field of that name.
        args.putSerializable("DOWNLOADING_FILE_KEY", downloadingFileKey);
        // Stored as boxed Booleans but read back with getBoolean, which returns false if the key
        // is absent.
        args.putSerializable("PREVIEW_IS_DOCS_ITEM", isDocsItem);
        args.putSerializable("PREVIEW_IS_SVG", isSVG);
        args.putBoolean("INTENT_EXTRA_ANNOTATIONS_ENABLED", annotationsEnabled);
        args.putSerializable("INTENT_EXTRA_ANNOTATION_INFO_CREATE_FORMAT_KEY", annotationFormat);
        previewImageViewContainer.setArguments(args);
        return previewImageViewContainer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOGGER.log(Level.FINE, "PreviewImageViewContainerWebpSVG : onCreate");
        Bundle args = getArguments();
        requestContext = (RequestContext) args.getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");
        isDocsItem = args.getBoolean("PREVIEW_IS_DOCS_ITEM");
        isSVG = args.getBoolean("PREVIEW_IS_SVG");
    }

    @Override
    public void onResume() {
        super.onResume();
        LOGGER.log(Level.FINE, "PreviewFragmentBitmapWebP : onResume");
        // Runs on every resume, so coming back to the fragment downloads the rendition again; the
        // task keeps only a weak reference to this target.
        DownloadRenditionStreamTask.createAndExecute(downloadingFileKey, isDocsItem, isSVG, requestContext, this);
    }

    /**
     * This method enter the annotation edit modes if required. {@link #createModeRequired} will be
     * set.
     */
    @Override
    protected void goIntoCreateModeIfRequired() {
        boolean annotationEditViewNotBeingUsedForEditing = !annotationEditView.isInAnnotatingMode();
        boolean imageViewBeingUsedForCreating = annotationRenderingMode == AnnotationRenderingMode.ANNOTATION_BEING_CREATED;
        // Create mode is required only when all three conditions hold; for example, with initial
        // annotations loaded and the mode ANNOTATION_BEING_CREATED, an edit view that is already
        // annotating still gives false.
        createModeRequired = initialAnnotationsLoaded && annotationEditViewNotBeingUsedForEditing && imageViewBeingUsedForCreating;
    }

    @Override
    public void onImageLoaded(Bitmap resultBitmap) {
        // The base class handles the bitmap first; then the background is switched for SVG content
        // and the load event is posted, so the parent can show coach marks only after the image
        // exists.
        super.onImageLoaded(resultBitmap);

        // update the image view background depending on whether the file is SVG
        previewImageView.updateBackground(isSVG);
        // Need to wait for preview image before showing coach marks
        // Post event to notify that the preview image has been obtained.
        PreviewRequestManager.instance().post(new RenditionStreamObtained(downloadingFileKey));

    }
    @Override
    public void onImageLoadError(BitmapPreviewUtils.PreviewError previewError) {
        // Errors post the same event as success, so the parent treats the preview as loaded and
        // stops waiting in either case.
        super.onImageLoadError(previewError);
        // Post event to notify that the loading is complete
        PreviewRequestManager.instance().post(new RenditionStreamObtained(downloadingFileKey));
    }
}
