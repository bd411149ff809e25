/*
 * Shows one preview page image inside a fragment, with an optional annotation overlay on top of
 * it. onCreate reads the arguments to decide whether annotations are enabled and to restore saved
 * state. onCreateView wires the image view to the annotation container and the edit view, then
 * replays any saved annotations. A private handler listens on the scoped bus and on
 * PreviewRequestManager only between onResume and onPause, and it drops events for other files.
 * Annotation views are built only once both the bitmap and the annotations are present, and
 * whichever arrives second triggers the build. Drawing mode and pending refreshes wait until the
 * image view reports its measurements.
 */
package com.oracle.ccs.documents.android.preview.document.bitmap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.oracle.ccs.documents.android.AbstractBusFragment;
import com.oracle.ccs.documents.android.item.async.ItemsRetrievedErrorEvent;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationRenderingMode;
import com.oracle.ccs.documents.android.preview.document.annotations.GetAnnotationChatTask;
import com.oracle.ccs.documents.android.preview.document.annotations.RetrievedAnnotations;
import com.oracle.ccs.documents.android.preview.document.annotations.bitmap.AnnotationEditView;
import com.oracle.ccs.documents.android.preview.document.annotations.bitmap.AnnotationView;
import com.oracle.ccs.documents.android.preview.document.annotations.bitmap.AnnotationViewsContainer;
import com.oracle.ccs.documents.android.preview.document.annotations.bitmap.BitmapRendererCallbackEvent;
import com.oracle.ccs.documents.android.preview.document.annotations.bitmap.CancelDrawnAnnotationEvent;
import com.oracle.ccs.documents.android.preview.document.annotations.bitmap.EnterCreateBitmapAnnotationModeEvent;
import com.oracle.ccs.documents.android.preview.document.annotations.bitmap.ExitCreateBitmapAnnotationModeEvent;
import com.oracle.ccs.documents.android.preview.document.annotations.bitmap.HideBitmapAnnotationsEvent;
import com.oracle.ccs.documents.android.preview.document.annotations.bitmap.RefreshDisplayedAnnotationsEvent;
import com.oracle.ccs.documents.android.preview.document.annotations.bitmap.ShowBitmapAnnotationsEvent;
import com.oracle.ccs.documents.android.preview.document.bitmap.general.PreviewRequestManager;
import com.oracle.ccs.documents.android.ui.BoilerplateView;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.Annotation;
import oracle.webcenter.sync.data.AnnotationInfo;
import oracle.webcenter.sync.data.AnnotationInfoFormat;
import oracle.webcenter.sync.data.User;

import org.apache.commons.lang3.StringUtils;

import welvatec.common.modules.chat.infos.XChatInfo;

/**
 * Subclasses supply goIntoCreateModeIfRequired and set pageIndex, which picks this page's
 * annotations from RetrievedAnnotations and filters the create-mode events.
 */
public abstract class AbstractPreviewImageViewContainer extends AbstractBusFragment implements PreviewImageLoadTarget {
    /**
     * Argument keys. onCreate always reads the downloading key and the annotations flag, and reads
     * the state and create-format keys only when annotations are enabled.
     */
    protected static final String INTENT_EXTRA_DOWNLOADING_PREVIEW_KEY = "DOWNLOADING_FILE_KEY";
    protected static final String INTENT_EXTRA_IS_SVG_ITEM_KEY = "PREVIEW_IS_SVG";
    protected static final String INTENT_EXTRA_IS_DOCS_ITEM_KEY = "PREVIEW_IS_DOCS_ITEM";
    protected static final String INTENT_EXTRA_ANNOTATIONS_ENABLED_KEY = "INTENT_EXTRA_ANNOTATIONS_ENABLED";
    protected static final String INTENT_EXTRA_ANNOTATIONS_STATE_KEY = "INTENT_EXTRA_ANNOTATIONS_STATE";
    protected static final String INTENT_EXTRA_ANNOTATION_INFO_CREATE_FORMAT_KEY = "INTENT_EXTRA_ANNOTATION_INFO_CREATE_FORMAT_KEY";

    private static final Logger LOGGER = LogUtil.getLogger(AbstractPreviewImageViewContainer.class);

    /**
     * Created once in onCreate, so the same instance is registered in onResume and unregistered in
     * onPause.
     */
    private BusEventHandler eventHandler;
    protected DownloadingFileKey downloadingFileKey;
    protected ProgressBar progressBar = null;
    /**
     * Set by onImageLoaded and recycled in onDestroyView; a non-null value is one of the two
     * conditions for building annotation views.
     */
    protected Bitmap bitmap = null;
    protected BoilerplateView boilerplateView;
    private BoilerplateView.SimpleBoilerplateViewData boilerplateData;
    protected PreviewImageView previewImageView;
    private AnnotationViewsContainer annotationViewsContainer;
    private boolean annotationsEnabled;
    private AnnotationsState annotationsState;
    /**
     * Becomes true the first time annotations are processed, whether from saved state or from the
     * bus, and it changes how later deliveries treat the current selection.
     */
    protected boolean initialAnnotationsLoaded;
    /**
     * Annotations for pageIndex only; stays null until annotations are first processed.
     */
    private List<Annotation> thisPagesAnnotations;
    protected boolean annotationsDisplayed;
    protected AnnotationRenderingMode annotationRenderingMode;
    private Annotation selectedAnnotation;
    private ArrayList<User> selectedAnnotationUsers;
    private AnnotationView currentlySelectedAnnotationView = null;
    /**
     * Lets the show event skip rebuilding views that already exist.
     */
    private boolean annotationViewsCreated = false;
    private AnnotationInfoFormat annotationInfoFormatForCreatingAnns;
    private boolean pushPinButtonClicked;
    /**
     * Read by the measurement watcher: when it is true at measurement time, drawing mode starts
     * and the flag is cleared.
     */
    protected boolean createModeRequired = false;
    protected AnnotationEditView annotationEditView;
    /**
     * Stays false until the image view reports its measurements; until then refresh events are
     * only stored.
     */
    private boolean previewImageReadyForAnnotations = false;
    /**
     * Pending refresh. It is non-null between receiving a refresh event and applying it, which may
     * happen later in the measurement watcher.
     */
    private RefreshDisplayedAnnotationsEvent refreshDisplayedAnnotationsEvent = null;
    private View.OnClickListener annotationClickListener = null;
    /**
     * The chat id requested for the selected annotation; onChatRetrieved uses it to ignore replies
     * meant for other requests.
     */
    private String selectedAnnotationsChatId;
    protected int pageIndex;
    /**
     * Pager page taken from saved state; set to -1 when annotations arrive without saved state.
     */
    protected int pagersCurrentPageIndex;
    /**
     * Runs once the image size is known, so annotation coordinates can be mapped. The ready flag
     * is set first so that refresh events arriving later apply at once. The watcher is detached
     * only after it has done some work, so if neither branch runs it keeps watching.
     */
    private class PreviewImageViewMeasuredWatcher implements PreviewImageView.PreviewImageViewMeasuredWatcher{

        @Override
        public void imageViewMeasurementsKnown() {
            previewImageReadyForAnnotations = true;
            if (createModeRequired){
                startAbilityToDrawAnnotation();
                // Detaching the watcher stops later layout passes from restarting drawing mode.
                previewImageView.setMeasuredWatcher(null);
                createModeRequired = false;
            }
            if (refreshDisplayedAnnotationsEvent != null ){
                refreshAnnotationsAndCloseLoadingDialog();
                previewImageView.setMeasuredWatcher(null);
            }
        }
    }

    /**
     * Returns 1 unless overridden. The value labels the page for screen readers, is compared with
     * the selected annotation's page, and is sent with newly drawn annotations.
     */
    protected int getPageNumber() {
        return 1;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        LOGGER.log(Level.FINE, "AbstractPreviewImageViewContainer : onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOGGER.log(Level.FINE, "AbstractPreviewImageViewContainer : onCreate");

        eventHandler = new BusEventHandler();

        Bundle args = getArguments();
        // Arguments must have been set before the fragment is created; if the bundle is missing,
        // this line throws a NullPointerException.
        downloadingFileKey = (DownloadingFileKey) args.getSerializable(INTENT_EXTRA_DOWNLOADING_PREVIEW_KEY);
        annotationsEnabled = args.getBoolean(INTENT_EXTRA_ANNOTATIONS_ENABLED_KEY);

        if (annotationsEnabled){
            // The listener must exist before onCreateView hands it to the annotation container.
            initAnnotationClickListener();
            annotationsState = (AnnotationsState) args.getSerializable(INTENT_EXTRA_ANNOTATIONS_STATE_KEY);
            annotationInfoFormatForCreatingAnns = (AnnotationInfoFormat) args.getSerializable(INTENT_EXTRA_ANNOTATION_INFO_CREATE_FORMAT_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOGGER.log(Level.FINE, "AbstractPreviewImageViewContainer : onCreateView");

        ViewGroup result = (ViewGroup) inflater.inflate(R.layout.file_preview_image_view_container, container, false);

        previewImageView = (PreviewImageView) result.findViewById(R.id.document_preview_image);
        previewImageView.setContentDescription(getString(R.string.screen_reader_preview_page_number, getPageNumber()));
        progressBar = (ProgressBar) result.findViewById(R.id.progress_bar);

        boilerplateView = (BoilerplateView) result.findViewById(android.R.id.empty);
        boilerplateData = new BoilerplateView.SimpleBoilerplateViewData();
        boilerplateView.setData(boilerplateData);

        // With annotations disabled, the container and edit view stay null, so no annotation
        // handling can run safely.
        if (annotationsEnabled){
            annotationViewsContainer = (AnnotationViewsContainer) result.findViewById(R.id.preview_annotations_container);
            previewImageView.setMatrixChangeListener(annotationViewsContainer);
            previewImageView.setMeasuredWatcher(new PreviewImageViewMeasuredWatcher());
            annotationViewsContainer.setAnnotationClickListener(annotationClickListener);
            // On the first creation this list is still null; when the view is recreated it holds
            // the list from the earlier run.
            annotationViewsContainer.setAnnotations(thisPagesAnnotations);
            annotationEditView = (AnnotationEditView) result.findViewById(R.id.preview_annotation_editor);
            annotationEditView.setAnnotationInfoFormatForCreatingAnns(annotationInfoFormatForCreatingAnns);

            // Saved state is replayed as if the annotations had just been retrieved, so
            // initialAnnotationsLoaded becomes true and later bus deliveries keep the restored
            // selection.
            if (annotationsState != null){
                annotationsDisplayed = annotationsState.annotationsDisplayed;
                annotationRenderingMode = annotationsState.annotationRenderingMode;
                selectedAnnotation = annotationsState.currentlySelectedAnnotation;
                selectedAnnotationUsers = annotationsState.selectedAnnotationUsers;
                pushPinButtonClicked = annotationsState.pushPinButtonClicked;
                pagersCurrentPageIndex = annotationsState.currentPageIndex;
                onAnnotationsRetrievedInternal(annotationsState.retrievedAnnotations);
            }
        }

        // The spinner stays visible until onImageLoaded or an error path hides it.
        progressBar.setVisibility(View.VISIBLE);

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        LOGGER.log(Level.FINE, "AbstractPreviewImageViewContainer : onResume");
        // Events posted while the fragment is paused never reach this handler.
        scopedBus.register(eventHandler);
        PreviewRequestManager.instance().register(downloadingFileKey, eventHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        scopedBus.unregister(eventHandler);
        PreviewRequestManager.instance().unregister(eventHandler);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The drawable is cleared before recycling, so the view never draws a recycled bitmap.
        if (bitmap != null) {
            previewImageView.setImageDrawable(null);
            bitmap.recycle();
            bitmap = null;
            Log.i("Preview", "bitmap recycled");
        }
    }

    @Override
    protected boolean isActionVisible(ActionButton actionButton) {
        switch (actionButton) {
            case SEARCH:
                return true;

            default:
                return false;
        }
    }

    /**
     * The resource array holds the icon, the title format and the error message, in that order;
     * the error text is passed as the title's format argument.
     */
    protected void displayPreviewError(BitmapPreviewUtils.PreviewError previewError) {
        progressBar.setVisibility(View.GONE);

        int[] previewBoilerplateResourceIds = BitmapPreviewUtils.getPreviewBoilerplateResourceIds(previewError);
        int boilerplateIcon = previewBoilerplateResourceIds[0];
        int boilerplateTitle = previewBoilerplateResourceIds[1];
        int boilerplateError = previewBoilerplateResourceIds[2];

        boilerplateView.setVisibility(View.VISIBLE);
        boilerplateData.setBoilerplateContent(boilerplateIcon
                , getString(boilerplateTitle, getString(boilerplateError)));
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        // The bitmap is shown and the spinner and error views are hidden.
        progressBar.setVisibility(View.GONE);
        boilerplateView.setVisibility(View.GONE);
        previewImageView.setVisibility(View.VISIBLE);

        previewImageView.setImageBitmap(bitmap);

        this.bitmap = bitmap;

        // The coach-mark event is posted only while the fragment is attached to an activity.
        if (getActivity() != null){
            PreviewRequestManager.instance().post(new PreviewCoachMarkingEvent(downloadingFileKey, pageIndex));
        }

        // This covers the case where annotations arrived before the image;
        // onAnnotationsRetrievedInternal covers the reverse case.
        if(initialAnnotationsLoaded && annotationsDisplayed){
            initAnnotationsViews();
        }
    }

    @Override
    public void onImageLoadError(BitmapPreviewUtils.PreviewError previewError) {
        progressBar.setVisibility(View.GONE);

        displayPreviewError(previewError);
    }



    /**
     * The listener remembers the tapped view so that onChatRetrieved can anchor the details to it,
     * then posts the tap event for the file.
     */
    private void initAnnotationClickListener(){
        annotationClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentlySelectedAnnotationView = (AnnotationView) view;
                Annotation annotation = currentlySelectedAnnotationView.getAnnotation();
                PreviewRequestManager.instance().post(BitmapRendererCallbackEvent.createAnnotationTappedEvent(downloadingFileKey, annotation));
            }
        };
    }

    /**
     * Stores this page's annotations, gives the edit view the page size, and adds the annotation
     * count to the screen-reader label when the list is non-empty. Views are built here only if
     * the bitmap is already loaded and annotations are shown.
     */
    private void onAnnotationsRetrievedInternal(RetrievedAnnotations retrievedAnnotations){
        initialAnnotationsLoaded = true;
        thisPagesAnnotations = retrievedAnnotations.getAnnotationsForPage(pageIndex);
        annotationViewsContainer.setAnnotations(thisPagesAnnotations);
        annotationEditView.setPageSize(retrievedAnnotations.getPageInfo(pageIndex));
        if(thisPagesAnnotations != null && thisPagesAnnotations.size() > 0){
            previewImageView.setContentDescription(getString(R.string.screen_reader_preview_page_number_and_annotations, getPageNumber(), thisPagesAnnotations.size()));
        }
        if (bitmap != null && annotationsDisplayed){
            initAnnotationsViews();
        }
    }

    /**
     * The order matters: views must exist before their visibility is set and before a selection
     * can request its chat; the subclass create-mode hook runs last.
     */
    protected void initAnnotationsViews() {
        createAnnotationViews();
        showHideAnnotations();
        selectAnnotationIfRequired();
        goIntoCreateModeIfRequired();
    }

    private void createAnnotationViews() {
        // populateAnnotationViews returns the view for the selected annotation, which replaces any
        // view recorded by a tap.
        currentlySelectedAnnotationView = annotationViewsContainer.populateAnnotationViews(annotationRenderingMode, selectedAnnotation, selectedAnnotationUsers);
        annotationViewsCreated = true;
    }

    private void showHideAnnotations(){
        annotationViewsContainer.setVisibility(annotationsDisplayed ? View.VISIBLE : View.GONE);
    }

    private void selectAnnotationIfRequired(){
        // The chat is fetched only in ONE_SELECTED mode and only when the selection is on this
        // page. For example, with a selection on page 3 and getPageNumber returning 1, nothing is
        // fetched.
        if (annotationRenderingMode == AnnotationRenderingMode.ONE_SELECTED
                && selectedAnnotation != null
                && selectedAnnotation.getPageNumber() == getPageNumber()){
            selectedAnnotationsChatId = selectedAnnotation.getMessageID();
            GetAnnotationChatTask.execute(selectedAnnotationsChatId);
        }
    }

    /**
     * The dialog is hidden only if it is still showing. Clearing the event marks that no refresh
     * is pending, so the watcher does not apply it again.
     */
    private void refreshAnnotationsAndCloseLoadingDialog(){
        refreshAnnotationsContainerView();
        if (refreshDisplayedAnnotationsEvent.loadingAnnotationAlertDialog != null && refreshDisplayedAnnotationsEvent.loadingAnnotationAlertDialog.isShowing()){
            refreshDisplayedAnnotationsEvent.loadingAnnotationAlertDialog.hide();
        }
        refreshDisplayedAnnotationsEvent = null;
    }

    private void refreshAnnotationsContainerView(){
        createAnnotationViews();
        selectAnnotationIfRequired();
    }

    protected abstract void goIntoCreateModeIfRequired();

    /**
     * Drawing uses the container's image-to-annotation matrix, and a finished drawing is posted
     * with this page's number.
     */
    private void startAbilityToDrawAnnotation(){
        annotationEditView.startAnnotating(pushPinButtonClicked, annotationViewsContainer.getImageViewToAnnotationMatrix(), new AnnotationEditView.EditorListener() {
            @Override
            public void onEditingComplete(AnnotationInfo annotationInfo) {
                PreviewRequestManager.instance().post(BitmapRendererCallbackEvent.createNewAnnotationDrawnEvent(downloadingFileKey, previewImageView, getPageNumber(), annotationInfo));
            }
        });

    }

    private void stopAbilityToDrawnAnnotation(){
        annotationEditView.endAnnotating();
    }

    /**
     * Every handler first drops events whose file key or resource id belongs to another file.
     */
    private final class BusEventHandler {

        @Subscribe
        public void onItemsRetrievedError(ItemsRetrievedErrorEvent event) {
            if (!event.resourceId.equals(downloadingFileKey.fileResourceId)) {
                return;
            }
            AbstractPreviewImageViewContainer.this.displayPreviewError(BitmapPreviewUtils.toPreviewError(event.failure.cause));
        }

        @Subscribe
        public void onAnnotationsRetrievedBeforeDelegateCreated(RetrievedAnnotations retrievedAnnotations) {
            // A match needs both the resource id and the revision; StringUtils.equals treats two
            // null revisions as equal.
            if (!retrievedAnnotations.getFileResourceId().equals(downloadingFileKey.fileResourceId)){
                return;
            }
            if (!StringUtils.equals(retrievedAnnotations.getRevisionId(), downloadingFileKey.revisionId)){
                return;
            }
            // Later deliveries keep the current selection and mode. The first delivery without
            // saved state resets them to NORMAL with no selection.
            if (initialAnnotationsLoaded){
                onAnnotationsRetrievedInternal(retrievedAnnotations);
            }
            else{
                annotationRenderingMode = AnnotationRenderingMode.NORMAL;
                selectedAnnotation = null;
                selectedAnnotationUsers = null;
                pushPinButtonClicked = false;
                pagersCurrentPageIndex = -1;
                onAnnotationsRetrievedInternal(retrievedAnnotations);
            }
        }

        @Subscribe
        public void showBitmapAnnotationsEvent(ShowBitmapAnnotationsEvent event) {
            if (!event.downloadingFileKey.equals(downloadingFileKey)) {
                return;
            }
            annotationsDisplayed = true;
            // If a show event arrives before any views were built, the views are built here; views
            // that already exist are only made visible.
            if (!annotationViewsCreated){
                createAnnotationViews();
            }
            showHideAnnotations();
            PreviewRequestManager.instance().post(BitmapRendererCallbackEvent.createRefreshNavigationButtonsStateEvent(downloadingFileKey));
        }

        @Subscribe
        public void onHideBitmapAnnotationsEvent(HideBitmapAnnotationsEvent event) {
            if (!event.downloadingFileKey.equals(downloadingFileKey)) {
                return;
            }
            annotationsDisplayed = false;
            showHideAnnotations();
        }

        @Subscribe
        public void onRefreshAnnotationsEvent(RefreshDisplayedAnnotationsEvent event) {
            if (!event.downloadingFileKey.equals(downloadingFileKey)) {
                return;
            }
            // The selection and mode are stored at once. If the image is not yet measured, the
            // watcher applies them later, and a second event arriving before that replaces the
            // first.
            selectedAnnotation = event.currentlySelectedAnnotation;
            annotationRenderingMode = event.annotationRenderingMode;
            selectedAnnotationUsers = event.selectedAnnotationUsers;
            refreshDisplayedAnnotationsEvent = event;

            if (previewImageReadyForAnnotations){
                refreshAnnotationsAndCloseLoadingDialog();
            }
        }

        @Subscribe
        public void onChatRetrieved(XChatInfo xChatInfo) {
            // A reply is handled only if it matches the chat this page requested and a view is
            // available to anchor the details.
            if (xChatInfo != null && currentlySelectedAnnotationView != null
                    && StringUtils.equals(selectedAnnotationsChatId, xChatInfo.ID.toString())) {
                PreviewRequestManager.instance().post(BitmapRendererCallbackEvent.createDisplayAnnotationDetailsEvent(downloadingFileKey, previewImageView, xChatInfo, currentlySelectedAnnotationView));
            }
        }

        @Subscribe
        public void onEnterCreateBitmapAnnotationModeEvent(EnterCreateBitmapAnnotationModeEvent event) {
            if (!event.downloadingFileKey.equals(downloadingFileKey)) {
                return;
            }
            // Create-mode events for other pages of the same file are ignored.
            if (pageIndex != event.pageIndex){
                return;
            }
            pushPinButtonClicked = event.pushPinButtonClicked;
            startAbilityToDrawAnnotation();
        }

        @Subscribe
        public void onExitCreateBitmapAnnotationModeEvent(ExitCreateBitmapAnnotationModeEvent event) {
            if (!event.downloadingFileKey.equals(downloadingFileKey)) {
                return;
            }
            if (pageIndex != event.pageIndex){
                return;
            }
            AbstractPreviewImageViewContainer.this.stopAbilityToDrawnAnnotation();
        }

        @Subscribe
        public void onCancelDrawnAnnotationEvent(CancelDrawnAnnotationEvent event) {
            if (!event.downloadingFileKey.equals(downloadingFileKey)) {
                return;
            }
            if (pageIndex != event.pageIndex){
                return;
            }
            // Cancelling stops drawing and restarts it, which gives a fresh drawing session with
            // the same push-pin flag.
            AbstractPreviewImageViewContainer.this.stopAbilityToDrawnAnnotation();
            AbstractPreviewImageViewContainer.this.startAbilityToDrawAnnotation();
        }

    }
}
