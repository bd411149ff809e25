package com.oracle.ccs.documents.android.preview.document.annotations;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.dam.CollectionPickerDialog;
import com.oracle.ccs.documents.android.item.AssetLinkBackContext;
import com.oracle.ccs.documents.android.item.ItemActions;
import com.oracle.ccs.documents.android.item.ItemCache;
import com.oracle.ccs.documents.android.item.ItemLinkBackContext;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.preview.AbstractPreviewFragmentAnnotations;
import com.oracle.ccs.documents.android.preview.FilePreviewActivityInterface;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.ccs.documents.android.preview.document.AbstractPreviewFragmentMultipageDocument;
import com.oracle.ccs.documents.android.util.MenuUtil;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.WelvatecObject;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.cache.BasePreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.async.BaseAdapterRunnable;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.bc.FlagEvent;
import com.oracle.ccs.mobile.android.cache.LikedCache;
import com.oracle.ccs.mobile.android.conversation.ChatActions;
import com.oracle.ccs.mobile.android.conversation.ChatHelper;
import com.oracle.ccs.mobile.android.conversation.ConversationDetailListAdapter;
import com.oracle.ccs.mobile.android.conversation.async.ChatFlagTask;
import com.oracle.ccs.mobile.android.conversation.async.CreatePostTask;
import com.oracle.ccs.mobile.android.conversation.async.LikeTagableTask;
import com.oracle.ccs.mobile.android.conversation.cache.MembershipMessageVisibilityCache;
import com.oracle.ccs.mobile.android.conversation.delegate.ChatRowDescendantListener;
import com.oracle.ccs.mobile.android.conversation.util.OSNAnnotationInfo;
import com.oracle.ccs.mobile.android.device.DeviceUtil;
import com.oracle.ccs.mobile.android.events.ChatCreatedEvent;
import com.oracle.ccs.mobile.android.events.ChatUpdatedEvent;
import com.oracle.ccs.mobile.android.events.InsertReferenceEvent;
import com.oracle.ccs.mobile.android.events.LikeChangedEvent;
import com.oracle.ccs.mobile.android.facade.ChatFacade;
import com.oracle.ccs.mobile.android.mentions.chat.MentionsConstants;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.Annotation;
import oracle.webcenter.sync.data.AnnotationInfo;
import oracle.webcenter.sync.data.AnnotationInfoFormat;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.User;

import org.apache.commons.lang3.StringUtils;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.notification.enums.XNotificationEvent;
import welvatec.common.modules.properties.infos.XPropertyInfo;
import welvatec.core.id.XObjectID;

/**
 * Base class handling the rendering of annotations in the various types of preview documents.
 */
public abstract class AnnotationsRendererDelegate implements View.OnClickListener, IAsyncTaskCallback, ConversationDetailListAdapter.IConversationDetailCallback, AnnotationsToolBarsHandler.ToolBarHandler {

    private static final String LOG_PREFIX = "[Annotations] ";

    private static final Logger LOGGER = LogUtil.getLogger(AnnotationsRendererDelegate.class);

    static final ApplicationPreferencesCache s_applicationPreferencesCache = ApplicationPreferencesCache.instanceOf();

    protected final float NORMAL_VIEW_ALPHA_VALUE = 1.0f;
    protected final float LIGHTENED_VIEW_ALPHA_VALUE = 0.33f;

    protected LinearLayout previewBannersContainer;

    protected LinearLayout annotationsTopToolbarLayout;
    protected TextView annotationsStepperCount;
    protected ImageButton annotationsStepperPreviousButton;
    protected ImageButton annotationsStepperNextButton;
    protected ImageButton exitAnnotationsModeButton;
    /**
     * The button to open the annotation details panel if the panel is
     * not currently visible.
     */
    private ImageButton openDetailsPanelButton;
    /**
     * The button to close the annotation details panel if the panel is
     * currently visible.
     */
    private ImageButton closeDetailsPanelButton;
    private View detailsSidePanelContainer = null;

    /**
     * The thumbnail bar tab that is controlled with a bottom sheet behaviour
     * so that the thumbnail bar can slide up and down in the preview pane.
     */
    private View thumbnailBarTab = null;

    protected ConversationDetailListAdapter mListAdapter;
    private int initialBottomSheetState;
    private boolean inAnnotationsMode = false;

    protected AnnotationsToolBarsHandler annotationsToolbarsHandler;

    protected ArrayList<User> selectedAnnotationUsers = new ArrayList<>();
    protected RetrievedAnnotations retrievedAnnotations;
     // save this as we need to compare against it when user filters annotations displayed
    protected List<Annotation> filteredAnnotations;

    protected Annotation currentlySelectedAnnotation = null;
    protected XChatInfo currentlySelectedAnnotationChatInfo = null;

    protected boolean retrievedAnnotationsSorted;
    protected boolean goIntoAnnotationsModeOnInit;
    protected Annotation invokedFromConvChatAnnotation;
    protected String invokedFromConvChatId;
    protected String invokedFromConvConversationId;

    protected NewAnnotation mNewAnnotation;

    protected boolean processingAnnotationTapped = false;
    protected boolean processingAnnotationStepperAction = false;

    // create post section variables
    private boolean invokedFromConvDetails = false;
    protected long mConversationId = 0;
    protected GetFileConversationTask.ConversationDetailPOJO mConversationDetails;
    protected List<WelvatecObject> mBackingList = new ArrayList<>(20);
    protected Map<Long, String> mReplyChatMap = new HashMap<>(5);
    protected Handler mHandler = new Handler();
    protected ListView mListView;
    protected View mCommentLayout;
    protected MultiAutoCompleteTextView mCommentText;
    protected ImageButton mPostButton, mCancelButton;
    protected ImageButton mInsertReferenceButton, m_mentionsButton;
    protected long mReplyId;
    protected View mPopupView;
    protected AnnotationsPopupWindow mPopupWindow;
    private boolean mConfirmOnDismissingPopupWindow = true;

    protected AnnotationRenderingMode annotationRenderingMode = AnnotationRenderingMode.NORMAL;
    protected FragmentActivity activity;
    private Boolean newPostCancelButtonClicked = false;
    /**
     * The PreviewObject for which this annotation delegate will be working.
     */
    protected PreviewObject previewObject;
    protected AbstractPreviewFragmentAnnotations previewFragmentAnnotations;
    protected FilePreviewActivityInterface previewActivityInterface;

    /**
     * Whether the preview displays the item's details panel alongside the preview.
     */
    private boolean displayingDetailsPanelInPreview;

    /**
     * If the preview is displaying a bottom toolbar. This informs the annotations
     * functionaity if it can use shortcuts to take the user to the conversation
     * details view on the bottom toolbar in annotations mode or if a different
     * approach needs to be taken under such circumstances to make viewing the
     * conversation details for the item more discoverable
     */
    private boolean previewDisplayingBottomToolbar;
    private BottomSheetBehavior mBottomSheetBehavior;

    public AnnotationsRendererDelegate(
            FragmentActivity activity,
            AbstractPreviewFragmentAnnotations previewFrag,
            FilePreviewActivityInterface previewActivityInterface,
            PreviewObject previewObject, LinearLayout bannersContainer,
            BottomSheetBehavior bottomSheetBehavior,
            View thumbnailBarTab,
            boolean displayingDetailsPanelInPreview,
            boolean previewDisplayingBottomToolbar) {

        this.activity = activity;
        this.previewFragmentAnnotations = previewFrag;
        this.previewActivityInterface = previewActivityInterface;
        this.previewObject = previewObject;
        this.previewBannersContainer = bannersContainer;
        this.mBottomSheetBehavior = bottomSheetBehavior;
        this.thumbnailBarTab = thumbnailBarTab;
        this.displayingDetailsPanelInPreview = displayingDetailsPanelInPreview;
        this.previewDisplayingBottomToolbar = previewDisplayingBottomToolbar;

        // The handler object is registered here and unregistered in onDestroy; every pairing of
        // construction and onDestroy must be kept, or the bus keeps delivering events to a dead
        // delegate.
        BusProvider.eventBus().register(eventHandler);
    }

    public static void log(String message) {
    	if (isVerboseLog())
    		LOGGER.info("[Annotations] " + message);
    }

    public static boolean isVerboseLog() {
    	// The preference is read on every call, so toggling verbose annotation logging takes
    	// effect without recreating the delegate.
    	return ((BasePreferencesCache)s_applicationPreferencesCache).getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_ANNOTATIONS);
    }

    /**
     * The popup is dismissed before subclass cleanup runs, and the bus is unregistered last, so no
     * event can arrive while the subclass is partly torn down.
     */
    public void onDestroy() {
        closePopupAnnotationsWindowIfShowing();
        onDestroyChild();

        BusProvider.eventBus().unregister(eventHandler);
    }

    private void closePopupAnnotationsWindowIfShowing() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Call this method when the device is rotated and we are displaying a preview of
     * a file that allows making annotations.
     */
    public void onConfigurationChanged() {
        // First, if the popup window is currently displayed close it,
        // keeping any reply text typed so far.
        if (mPopupWindow != null && mPopupWindow.isShowing() && !isNewAnnotationBeingCreated()) {

        	// Turning off the confirmation lets the popup be dismissed without asking the user; it
        	// is set back to true right after the dismiss.
        	mConfirmOnDismissingPopupWindow = false;

        	if ( mCommentText != null ) {
        		String text = ChatHelper.getSpannedString(mCommentText.getText());
        		// A draft is kept only when it has non-blank text and belongs to a reply (mReplyId
        		// != 0). It is keyed by reply ID so initPopupWindow can restore it for the same
        		// chat.
        		if ( StringUtils.stripToNull(text) != null && mReplyId != 0 ) {
        			mReplyChatMap.put(mReplyId, text);
        		}
        	}
            mPopupWindow.dismiss();
            mConfirmOnDismissingPopupWindow = true;
        }

        // Update the floating top left annotation toolbar.
        if (previewFragmentAnnotations.isInFullScreen()) {
            annotationsToolbarsHandler.updateFloatingToolBarPositioning();
        }
    }

    public void onResume() {

        // The null check lets onResume run before the fragment reference is set; in that case it
        // is treated as not full screen.
        boolean isInFullScreen = (previewFragmentAnnotations != null && previewFragmentAnnotations.isInFullScreen());

        if (isInFullScreen) {
            // The immersive flags are applied to the popup's own window when it is showing,
            // otherwise to the activity, so the system bars stay hidden in whichever window has
            // focus.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                resetSystemUIVisibilityIfInFullScreenView(mPopupWindow.getContentView());
            } else {
                resetSystemUIVisibilityIfInFullScreenActivity();
            }
        }

        // This flag is set by onAnnotationDeleted. The refetch is deferred to resume so it runs
        // when the preview is back in front.
        if (refreshAnnotationsOnResume) {
            refreshAnnotationsOnResume = false;
            closePopupAnnotationsWindowIfShowing();
            getAndRefreshDrawnAnnotations();
        }
    }

    private boolean refreshAnnotationsOnResume = false;

    public void initAnnotationViews(View previewContainerView, long convDetailChatID, String convConversationID, boolean bShowAnnotation, boolean goIntoAnnotationsModeOnInit) {

        this.goIntoAnnotationsModeOnInit = goIntoAnnotationsModeOnInit;

        // check if the preview was invoked from the conversation details fragment and an annotation was
        // specified to be selected on entry. If this is the case, display a "Loading..." dialog preventing
        // the user from moving around the preview while the REST API request to obtain the file annotations
        // is in progress.
        if (bShowAnnotation && convConversationID != null && convDetailChatID > -1) {

            // The chat ID is stored as a decimal string, e.g. 42 becomes "42", so it can be
            // compared directly with Annotation.getMessageID() when annotations arrive.
            invokedFromConvChatId = "" + convDetailChatID;
            invokedFromConvConversationId = convConversationID;

            invokedFromConvDetails = true;

            // display the "Loading..." dialog
            LayoutInflater inflater = activity.getLayoutInflater();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setView(inflater.inflate(R.layout.file_preview_annotation_loading, null));
            dialogBuilder.setMessage(R.string.selecting_annotation_from_conv_detail_post);
            dialogBuilder.setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    cancelSelectingConversationPostAnnotation();
                }
            });
            // Because the dialog cannot be cancelled, it closes only through its Cancel button or
            // closeAnnotationsLoadingDialog().
            dialogBuilder.setCancelable(false);
            loadingAnnotationAlertDialog = dialogBuilder.show();
        }

        // ----------------------------------------------------------
        // Initialise UI elements for the new annotation toolbars.
        // ----------------------------------------------------------
        annotationsToolbarsHandler = new AnnotationsToolBarsHandler(
                previewContainerView, this,
                supportsRectangleAnnotations(),
                supportsPushPinAnnotations(),
                supportsFilteringAnnotations());

        // The stepper toolbar and the details side panel are looked up from the root view because
        // they sit outside previewContainerView.
        annotationsTopToolbarLayout = (LinearLayout) previewContainerView.getRootView().findViewById(R.id.annotations_stepper_layout);
        detailsSidePanelContainer = previewContainerView.getRootView().findViewById(R.id.properties_side_bar_container);
        annotationsStepperCount = (TextView) annotationsTopToolbarLayout.findViewById(R.id.annotations_stepper_count);
        annotationsStepperPreviousButton = (ImageButton) annotationsTopToolbarLayout.findViewById(R.id.previous_annotation_button);
        annotationsStepperNextButton = (ImageButton) annotationsTopToolbarLayout.findViewById(R.id.next_annotation_button);
        exitAnnotationsModeButton = (ImageButton) annotationsTopToolbarLayout.findViewById(R.id.annotation_action_close_annotation_mode);

        //  by default the next and previous buttons in the annotations stepper should be disabled
        annotationsStepperPreviousButton.setEnabled(false);
        annotationsStepperNextButton.setEnabled(false);

        // If we are where because the preview was initiated from a conversation post, we want
        // to set the exit button image as a left arrow.
        if (invokedFromConvDetails) {
            exitAnnotationsModeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_ico_arrow_back_alt_white));
        }

        // Both panel buttons must be assigned before updateDetailsPanelButtons() runs below.
        openDetailsPanelButton = (ImageButton)
                annotationsTopToolbarLayout.findViewById(R.id.athena_id_action_properties);
        closeDetailsPanelButton = (ImageButton)
                annotationsTopToolbarLayout.findViewById(R.id.athena_id_action_properties_close);
        updateDetailsPanelButtons();

        // ----------------------------------------------------------
        // retrieve all annotations on the image/pdf file and render them.  Note that they will not
        // be rendered unless we are in annotations mode.
        // We also retrieve the conversation info for this image/pdf file.  We will use this when we
        // need to display the conversation post/comment dialog for an selected annotation.
        // ----------------------------------------------------------
        GetAnnotationsTask.createAndExecute(
                previewObject,
                false,
                getAnnotationInfoFormatExpectedByRenderer(),
                getSortAnnotationsWhenInitiallyObtainedFromServer(),
                getAnnotationsSort(),
                getItemHasPages());

        // Conversation details are fetched only when the item already has a conversation.
        // Otherwise onAnnotationCreatedEvent fetches them once the first annotation creates one.
        if (previewObject.getConversationId() > -1) {
            GetFileConversationTask.execute(previewObject);
        }

        mPopupView = ((LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.annotation_chat_detail, null);
        // One popup window is created per delegate and reused for every selected annotation and
        // for new-annotation posts.
        mPopupWindow = new AnnotationsPopupWindow(mPopupView);

        mPopupWindow.setAnnotationsPopupWindowCallback(new AnnotationsPopupWindow.AnnotationsPopupWindowCallback() {
            @Override
            public boolean confirmBeforeDismissing() {
                // The user is asked to confirm only when the comment box holds non-blank text and
                // confirmation has not been turned off for a rotation.
                return mConfirmOnDismissingPopupWindow &&
                        StringUtils.stripToNull(ChatHelper.getSpannedString(mCommentText.getText())) != null;
            }

            @Override
            public void onPopupDismissed() {
                // The comment box is cleared on every dismissal, so unsent text survives only
                // through the draft map.
                mCommentText.setText("");

                if (isNewAnnotationBeingCreated()) {
                    // The Cancel button sets this flag just before dismissing. Any other dismissal
                    // while drawing is treated as a post, and the flag is cleared before the drawn
                    // shape is discarded.
                    if (newPostCancelButtonClicked) {
                        log("Dismissing annotation popup when creating a new annotation: user clicked the Cancel button");

                        newPostCancelButtonClicked = false;
                        cancelNewlyDrawnAnnotation();
                    } else {
                        log("Dismissing annotation popup when creating a new annotation: user clicked the Post button");

                        exitCreateAnnotationMode();
                    }
                } else {
                    log("Dismissing annotation popup for a selected annotation - do nothing");
                }

                // When a tap outside the popup dismisses it and lands on a stepper button, the
                // click is forwarded, so a single tap both closes the popup and moves to the
                // previous or next annotation.
                PointF lastTouchPoint = mPopupWindow.getLastTouchPoint();
                if (lastTouchPoint != null) {
                    Rect rectTouched = new Rect();
                    int[] location = new int[2];

                    // The drawing rect is in the view's local coordinates. Offsetting it by its
                    // screen location puts it in the same screen coordinates as the recorded touch
                    // point.
                    annotationsStepperPreviousButton.getDrawingRect(rectTouched);
                    annotationsStepperPreviousButton.getLocationOnScreen(location);
                    rectTouched.offset(location[0], location[1]);
                    if (rectTouched.contains((int) lastTouchPoint.x, (int) lastTouchPoint.y)) {
                        annotationsStepperPreviousButton.callOnClick();
                        // The touch point is reset after forwarding so a later dismissal cannot
                        // replay the same click.
                        mPopupWindow.resetLastTouchPoint();

                    } else {
                        annotationsStepperNextButton.getDrawingRect(rectTouched);
                        annotationsStepperNextButton.getLocationOnScreen(location);
                        rectTouched.offset(location[0], location[1]);
                        if (rectTouched.contains((int) lastTouchPoint.x, (int) lastTouchPoint.y)) {
                            annotationsStepperNextButton.callOnClick();
                            mPopupWindow.resetLastTouchPoint();
                        }
                    }
                }

                // Immersive flags are removed from the popup's view and then re-applied to the
                // activity, so full screen continues in the window that regains focus.
                if (previewFragmentAnnotations.isInFullScreen()) {
                    AbstractPreviewFragmentMultipageDocument.unsetImmersiveFullScreenFlags(mPopupWindow.getContentView());
                }

                resetSystemUIVisibilityIfInFullScreenActivity();
            }
        });

        mListView = (ListView) mPopupView.findViewById(R.id.osn_listview);

        mPostButton = (ImageButton) mPopupView.findViewById(R.id.button_post);
        mCancelButton = (ImageButton) mPopupView.findViewById(R.id.button_cancel);
        mInsertReferenceButton = (ImageButton) mPopupView.findViewById(R.id.button_insert_reference);

        // The mentions button is looked up in the preview container and may be missing from a
        // layout. When it is missing, mentions are left unwired.
        if ((m_mentionsButton = (ImageButton)previewContainerView.findViewById(R.id.button_mentions)) != null) {
        	if (FeatureFlag.isMentionsFeatureEnabled()) {
        		m_mentionsButton.setVisibility(View.VISIBLE);
        		m_mentionsButton.setOnClickListener(this);
        	} else {
        		m_mentionsButton.setVisibility(View.GONE);
        	}
        }

        mCommentLayout = mPopupView.findViewById(R.id.edit_layout);
        mCommentText = (MultiAutoCompleteTextView) mPopupView.findViewById(R.id.comment_text);

        mCommentText.setHint(R.string.new_reply_hint);

        mCommentText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                String content = s.toString();

                // Post is enabled only when the text contains a non-whitespace character.
                mPostButton.setEnabled(StringUtil.isNotBlank(content));

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        mPostButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mInsertReferenceButton.setOnClickListener(this);
    }

    /**
     *
     * @return  A Comparator that can be used to sort annotations according to the default
     *          sort used by this renderer delegate class.
     */
    protected Comparator<Annotation> getAnnotationsSort() {
        // Annotations are sorted by page number ascending; on the same page,
        // AnnotationInfo.compareWith decides. For example, anything on page 1 comes before
        // anything on page 2.
        return new Comparator<Annotation>() {
            @Override
            public int compare(Annotation o1, Annotation o2) {
                if (o1.getPageNumber() > o2.getPageNumber()) {
                    return 1;
                }
                if (o1.getPageNumber() < o2.getPageNumber()) {
                    return -1;
                }
                // if page number is the same then we go on annotation info
                AnnotationInfo annotationInfo1 = o1.getAnnotationInfo();
                AnnotationInfo annotationInfo2 = o2.getAnnotationInfo();
                // Both annotations must have non-null AnnotationInfo when they share a page.
                return annotationInfo1.compareWith(annotationInfo2);
            }
        };
    }

    /**
     * The open and close buttons are swapped only when the preview shows a details panel and its
     * container exists. Otherwise they keep their inflated visibility.
     */
    private void updateDetailsPanelButtons(){
        if(displayingDetailsPanelInPreview &&
                detailsSidePanelContainer != null){
            boolean isDetailsPanelOpen = detailsSidePanelContainer.getVisibility()
                    == View.VISIBLE;
            openDetailsPanelButton.setVisibility(
                    isDetailsPanelOpen ? View.GONE : View.VISIBLE);
            closeDetailsPanelButton.setVisibility(
                    isDetailsPanelOpen ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * All invocation state from the conversation details screen is dropped, so later annotation
     * loads no longer try to auto-select a post's annotation.
     */
    private void cancelSelectingConversationPostAnnotation() {
        invokedFromConvChatId = null;
        invokedFromConvConversationId = null;
        invokedFromConvChatAnnotation = null;

        if (isInAnnotationsMode()) {
            exitAnnotationsMode();
        }
    }

    protected AlertDialog loadingAnnotationAlertDialog;

    protected void closeAnnotationsLoadingDialog() {
        // Nulling the reference makes a second call a no-op.
        if (loadingAnnotationAlertDialog != null) {
            if (loadingAnnotationAlertDialog.isShowing()) {
                loadingAnnotationAlertDialog.dismiss();
            }
            loadingAnnotationAlertDialog = null;
        }
    }

    public boolean isInAnnotationsMode() {
        return inAnnotationsMode;
    }

    public void onPrepareOptionsMenu(Menu... menus) {

        // The menu entry appears only after annotations are retrieved and
        // retrievedAnnotationsSorted is true. A subclass whose
        // getSortAnnotationsWhenInitiallyObtainedFromServer() returns false never reaches this
        // block.
        if (retrievedAnnotations != null && retrievedAnnotationsSorted) {

            //-------------------------------------------------------
            // Check if we have to disable annotations for this item
            //-------------------------------------------------------
            if ( retrievedAnnotations.isDisableAnnotationsMode() == true ) {
                // The toast is shown on every menu preparation while annotations are disabled, and
                // the annotation-mode item's visibility is left as it was.
                Toast.makeText(getContext(), R.string.annotations_disabled_old_format, Toast.LENGTH_LONG).show();
                return;
            }

            //---------------------------------------------------------
            // Set the visibility
            //---------------------------------------------------------
            for ( Menu menu : menus) {
                MenuUtil.setVisible(menu, R.id.athena_id_action_annotation_mode, true);
            }

            // The flag is cleared after the first use, so later menu invalidations, such as those
            // after an annotation refresh, do not re-enter annotations mode.
            if (goIntoAnnotationsModeOnInit) {
                enterAnnotationsMode();
                goIntoAnnotationsModeOnInit = false;
            } else if (invokedFromConvChatAnnotation != null) {
                log("AnnotationsRendererDelegate.onPrepareOptionsMenu : need to handle being invoked from conv");
                handlePreviewInvokedFromConvMessage();
            }
        }
    }

    /**
     * This method is invoked when the image/pdf preview is invoked from a conversation details
     * post/comment.  It enters annotations mode and selects the annotation that was matched
     * against the post that triggered the invocation of this preview activity.
     */
    protected void handlePreviewInvokedFromConvMessage() {

        // Make the annotation UI entry selected by default when invoked from a conv message
        enterAnnotationsMode();

        // We will have already checked prior to invoking this method that the corresponding annotation has been
        // retrieved and has been written to the invokedFromConvChatAnnotation member, so we just perform some simple
        // integrity checks here to handle unexpected data since the previous check that was carried out prior to
        // exeucting this method.
        if (invokedFromConvChatAnnotation != null) {

            // If the annotation is on a different page to that current page displayed, navigate to the annotation
            if ((invokedFromConvChatAnnotation.getPageNumber() - 1) > 0) {
                moveToPageAnnotationIsOn(invokedFromConvChatAnnotation);
            }

            // Need to select the annotation and re-render again to show the "selected" style for the annotation
            selectOrUnselectAnnotation(invokedFromConvChatAnnotation);

            // because we are auto selecting an annotation on entry to the preview, the next and previous
            // annotation stepper buttons need to be updated.
            updateAnnotationsStepperButtonsState();

            // now clear the member detailing the chat id of the conv conversation post that invoked us because
            // we no longer need to keep trying to match up a conversation post to an annotation and auto select
            invokedFromConvChatId = null;
            invokedFromConvChatAnnotation = null;
        }
    }

    public boolean onActionBarActionSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        if (menuItemId == R.id.athena_id_action_annotation_mode) {
            enterAnnotationsMode();
            return true;
        } else {
            return false;
        }
    }

    public void enterAnnotationsMode() {

        // The mode flag is set first so subclass hooks and the later rendering see annotations
        // mode as active.
        inAnnotationsMode = true;
        previewActivityInterface.hideActionBarAndPaginationButtons();
        previewFragmentAnnotations.hideBottomToolbar();
        annotationsToolbarsHandler.enterAnnotationsMode();
        setStepperButtonListeners(true);
        annotationsTopToolbarLayout.setVisibility(View.VISIBLE);

        // This requires retrievedAnnotations to be set. Callers reach this only after the menu
        // entry has been shown, and that happens only after retrieval.
        updateFilterAnnotationsButtonVisibility();

        // Call helper child methods to do tasks specific to a preview & annotation format.
        setupForEnteringAnnotationsMode();

        // Rendering comes after the subclass setup because the setup prepares what the renderer
        // draws on.
        renderAllAnnotations(true);

        // Set the thumb nail bar tab to be collapsed
        if(mBottomSheetBehavior != null){
            // The sheet's current state is saved so exitAnnotationsMode can put the thumbnail bar
            // back where the user left it.
            initialBottomSheetState = mBottomSheetBehavior.getState();
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        //Update the accessability for the thumbnail bar tab
        AbstractPreviewFragmentMultipageDocument.updateThumbnailBarTabAccessibilityNavigation(
                mBottomSheetBehavior, getThumbnailAdapter(), thumbnailBarTab, true, true);

        // Give focus to the exit button of the top toolbar in annotations mode.
        exitAnnotationsModeButton.getParent().requestChildFocus(exitAnnotationsModeButton, exitAnnotationsModeButton);
    }

    private void updateFilterAnnotationsButtonVisibility() {
        annotationsToolbarsHandler.updateFilterAnnotationsButtonVisibility(retrievedAnnotations.getTotalAnnotationsCount());
    }

    public void exitAnnotationsMode() {

        // The flag is cleared before create mode is left and the toolbars are hidden, so those
        // steps see annotations mode as off.
        inAnnotationsMode = false;

        exitCreateAnnotationMode();

        previewActivityInterface.showActionBarAndPaginationButtons();
        previewFragmentAnnotations.showBottomToolbar();
        annotationsToolbarsHandler.exitAnnotationsMode();
        setStepperButtonListeners(false);
        annotationsTopToolbarLayout.setVisibility(View.GONE);

        // Call helper child methods to do tasks specific to a preview & annotation format.
        teardownForExitingAnnotationsMode();

        hideAnnotations();

        // The saved state is restored only if the user has not expanded the sheet meanwhile. The
        // saved value is then reset to 0.
        if(mBottomSheetBehavior != null && mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED){
            mBottomSheetBehavior.setState(initialBottomSheetState);
            initialBottomSheetState = 0;
        }
        AbstractPreviewFragmentMultipageDocument.updateThumbnailBarTabAccessibilityNavigation(
                mBottomSheetBehavior, getThumbnailAdapter(), thumbnailBarTab, true, false);

        // Clearing the in-flight flags means a tap or stepper action still pending at exit cannot
        // block the stepper on the next entry.
        resetProcessingAnnotationActions();
    }

    /**
     * The listeners are held in fields so the same instances can be attached, removed and
     * re-attached by setStepperButtonListeners and updateAnnotationsStepperButtonsState.
     */
    private View.OnClickListener stepperPreviousListener = onClickListener -> annotationStepperNavigation(false);
    private View.OnClickListener stepperNextListener = onClickListener -> annotationStepperNavigation(true);
    /**
     * When the preview was opened from a conversation post, the exit button shows a back arrow and
     * closes the whole activity instead of only leaving annotations mode.
     */
    private View.OnClickListener stepperExitListener = onClickListener -> {
        if (invokedFromConvDetails) {
            // The preview was invoked from the conversation details fragment. Close the preview.
            activity.finish();
        } else {
            exitAnnotationsMode();
        }
    };
    /**
     * One listener serves both panel buttons: it toggles the side panel and then swaps which
     * button is visible. It does nothing when no panel container exists.
     */
    private View.OnClickListener openCloseDetailsPanelListener = onClickListener -> {
        if (detailsSidePanelContainer == null) {
            return;
        }
        boolean isDetailsPanelOpen = detailsSidePanelContainer.getVisibility() == View.VISIBLE;
        detailsSidePanelContainer.setVisibility(isDetailsPanelOpen? View.GONE : View.VISIBLE);
        updateDetailsPanelButtons();
    };

    /**
     * Register or deregister callbacks from the "exit annotations mode" and
     * "previous annotation" and "next annotation" views/buttons
     */
    private void setStepperButtonListeners(boolean addListeners) {
        // Listeners are removed on exit so the hidden toolbar's buttons ignore clicks outside
        // annotations mode.
        if (addListeners) {
            exitAnnotationsModeButton.setOnClickListener(stepperExitListener);
            annotationsStepperPreviousButton.setOnClickListener(stepperPreviousListener);
            annotationsStepperNextButton.setOnClickListener(stepperNextListener);
            openDetailsPanelButton.setOnClickListener(openCloseDetailsPanelListener);
            closeDetailsPanelButton.setOnClickListener(openCloseDetailsPanelListener);
        } else {
            exitAnnotationsModeButton.setOnClickListener(null);
            annotationsStepperPreviousButton.setOnClickListener(null);
            annotationsStepperNextButton.setOnClickListener(null);
            openDetailsPanelButton.setOnClickListener(null);
            closeDetailsPanelButton.setOnClickListener(null);
        }
    }

    protected void renderAllAnnotations(boolean userHasSelectedViewAnnotsAction) {

        // update the count of the number of annotations being displayed
        List<Annotation> annotationsToBeDisplayed = getAnnotationsBeingDisplayed();
        // The count is the number of displayed annotations, so it reflects the user filter when
        // one is active.
        int numberOfAnnotations = annotationsToBeDisplayed.size();
        annotationsStepperCount.setText(activity.getString(R.string.annotations_count_string, numberOfAnnotations));

        // Call helper child methods to do tasks specific to a preview;
        renderAllAnnotationsChild(userHasSelectedViewAnnotsAction);

        updateAnnotationsStepperButtonsState();
    }

    /**
     * Used by the annotations toolbar to determine whether a go to
     * conversation button should be displayed in the annotation
     * mode toolbar.
     *
     * In the portrait mode the file properties sidebar is a drawer
     * that overlays the file preview. This means that the bottom
     * toolbar is not displayed while the file properties side panel
     * is open.
     *
     * In landscape mode, the detail properties sidebar is part of
     * the main view hierarchy, however, In order to go to conversation details
     * a HUD needs to be displayed on top of the preview. This method
     * determines if a button to view the conversation very quickly
     * should be provided in the annotation toolbar.
     */
    @Override
    public boolean displayGoToConvInAnnotationsToolbar() {

        // The toolbar's conversation button is hidden only when the preview has a bottom toolbar
        // and either the details panel is shown or the preview is full screen. In every other case
        // it is shown.
        boolean result = true;

        // If the preview displays a bottom toolbar and the file's
        // details panel are not being displayed in landscape
        // then we still need to provide the conversation entry
        // point on the annotations toolbar. So in that situation
        // return true. Otherwise we will want to disable conversation
        // entry point and will return 'false.'
        if ( previewDisplayingBottomToolbar == true &&
                (displayingDetailsPanelInPreview == true
                || previewFragmentAnnotations.isInFullScreen() ) ) {
            result = false;
        }

        return result;
    }

    @Override
    public boolean displayFloatingFullScreenButton() {
        // The floating full-screen button is offered exactly when the preview has a bottom
        // toolbar.
        return previewDisplayingBottomToolbar;
    }

    @Override
    public boolean handleAnnotationToolbarButtonClicks(View viewClicked) {
        boolean actionHandled = false;
        int annotationActionId = viewClicked.getId();
        if (isCreatePushPinAnnotationActionId(annotationActionId) ||
                (annotationActionId == R.id.annotation_action_create_rectangle_annotation)) {
            handleAnnotationToolClicked(viewClicked);
            actionHandled = true;

        } else if (annotationActionId == R.id.athena_id_action_enter_full_screen) {
            previewFragmentAnnotations.enterFullScreen();
            fullScreenEntered();
            actionHandled = true;

        } else if (annotationActionId == R.id.athena_id_action_exit_full_screen || annotationActionId == R.id.annotation_action_exit_full_screen) {
            fullScreenClosed();
            actionHandled = true;

        } else if (annotationActionId == R.id.osn_actionbar_id_view_conversation) {

            // Create mode is left before navigating away, so a half-drawn annotation is not left
            // active behind the conversation screen.
            exitCreateAnnotationMode();
            handleGoToConversationAction(null);

            // If we go to view conversation action then ensure we are also in non-immersive fullscreen
            // mode so that we can view the entire conversation screen.
            if (previewFragmentAnnotations.isInFullScreen()) {
                fullScreenClosed();
            }

            actionHandled = true;

        } else if (annotationActionId == R.id.annotation_action_view_filters) {

            exitCreateAnnotationMode();
            displayAnnotationsFilterDialog();

        }

        return actionHandled;
    }

    public void fullScreenEntered() {

        if (inAnnotationsMode) {
            // Update the annotations bottom toolbar.
            annotationsToolbarsHandler.fullScreenEntered();

            // Hide the annotations stepper toolbar.
            annotationsTopToolbarLayout.setVisibility(View.GONE);

            annotationsToolbarsHandler.resetFloatingToolBar();
        }
    }

    public void fullScreenClosed() {

        // If exiting fullscreen mode get the child class to
        // exit their fullscreen mode if required.
        previewFragmentAnnotations.exitFullScreen();

        annotationsToolbarsHandler.fullScreenExited();

        // Show the annotations stepper toolbar.
        if (isInAnnotationsMode()) {
            annotationsTopToolbarLayout.setVisibility(View.VISIBLE);
        }

        annotationsToolbarsHandler.resetFloatingToolBar();
    }

    private boolean isCreatePushPinAnnotationActionId(int annotationActionId) {
        return annotationActionId == R.id.annotations_floating_toolbar_create_pushpin_annotation ||
                annotationActionId == R.id.annotations_bottom_toolbar_create_pushpin_annotation;
    }

    private void handleAnnotationToolClicked(View viewClicked) {
        // A push pin can be requested from either the floating toolbar or the bottom toolbar; any
        // other tool here means a rectangle.
        boolean userWantsNewPushPinAnnotation = isCreatePushPinAnnotationActionId(viewClicked.getId());
        boolean newAnnotationBeingCreated = false;

        // The tool button's selected state acts as a toggle: tapping an unselected tool starts
        // drawing, and tapping the selected one cancels it.
        if (!viewClicked.isSelected()) {
            // the new annotation icon was not already selected ==> enter "create new annotation" mode
            newAnnotationBeingCreated = enterCreateAnnotationMode(userWantsNewPushPinAnnotation);

        } else {
            // the new annotation icon was previously selected ==> deselect and go back to normal mode
            exitCreateAnnotationMode();

        }
        // A re-render is skipped while a new annotation is being drawn, because the subclass has
        // just set up the drawing surface in enterCreateAnnotationModeChild.
        if (!newAnnotationBeingCreated) {
            renderAllAnnotations(false);
        }
    }

    /**
     * Perform operations required when entering "new" annotation creation mode.
     * Allow a user to draw a new annotation on the image/pdf.  That is, the use can draw a new
     * annotation on the current preview page (if an annotation is not already selected).
     *
     * @param pushPinAnnotation
     */
    protected boolean enterCreateAnnotationMode(boolean pushPinAnnotation) {
        // deselect any existing annotations
        resetSelectedAnnotationData();

        // Set the annotations bottom toolbars to be in create annotation mode.
        boolean newAnnotationBeingCreated = annotationsToolbarsHandler.enterCreateAnnotationMode(pushPinAnnotation);
        annotationRenderingMode = AnnotationRenderingMode.ANNOTATION_BEING_CREATED;
        // This runs after the mode switch, so both stepper buttons are disabled while drawing.
        updateAnnotationsStepperButtonsState();

        enterCreateAnnotationModeChild(newAnnotationBeingCreated, pushPinAnnotation);

        return newAnnotationBeingCreated;
    }

    protected void exitCreateAnnotationMode() {
        // Calling this when no annotation is being created does nothing, so callers may invoke it
        // unconditionally.
        if (isNewAnnotationBeingCreated()) {
            // unset the annotations bottom toolbars create annotation mode.
            annotationsToolbarsHandler.exitCreateAnnotationMode();
            updateAnnotationsStepperButtonsState();
            annotationRenderingMode = AnnotationRenderingMode.NORMAL;

            exitCreateAnnotationModeChild();

            // Dropping the pending shape means a later Post cannot submit stale geometry.
            mNewAnnotation = null;
        }
    }

    /**
     * Selects the next or previous annotation and renders the annotations.
     * Only one stepper click is processed at a time.
     */
    private void annotationStepperNavigation(boolean navigateToNextAnnotation) {

        log("AnnotationsRendererDelegate.annotationStepperNavigation | " + (navigateToNextAnnotation ? "Next Button Clicked" : "Previous Button Clicked"));
        // The flag blocks a second stepper action until resetProcessingAnnotationActions() clears
        // it. That happens on an async response or error, when the popup is shown, or on exit from
        // annotations mode.
        if (processingAnnotationStepperAction) {
            log("AnnotationsRendererDelegate.annotationStepperNavigation | Already processing annotation stepper button pressed - do nothing");
            return;

        } else {
            // Set the flag to true so that we cannot process a second click until we have finished processing the first
            processingAnnotationStepperAction = true;
        }

        List<Annotation> displayedAnnotations = getAnnotationsBeingDisplayed();

        // With nothing selected, stepping starts at index 0. Otherwise it moves one step from the
        // selection. If the selection is not in the displayed list, indexOf gives -1, so Next goes
        // to 0 and Previous gives -2, which is rejected below.
        int nextAnnotationIndexToView = -1;
        if (currentlySelectedAnnotation == null) {
            nextAnnotationIndexToView = 0;
        } else {
            int currentlyViewedAnnotationIdx = displayedAnnotations.indexOf(currentlySelectedAnnotation);
            nextAnnotationIndexToView = (navigateToNextAnnotation) ? currentlyViewedAnnotationIdx + 1 : currentlyViewedAnnotationIdx - 1;;
        }
        log("AnnotationsRendererDelegate.annotationStepperNavigation | nextIndex = " + nextAnnotationIndexToView);

        // Out-of-range indices are ignored, e.g. Next from the last of 5 annotations gives 5.
        if (nextAnnotationIndexToView >= 0 && nextAnnotationIndexToView < displayedAnnotations.size()) {

            Annotation nextAnnotationToView = displayedAnnotations.get(nextAnnotationIndexToView);
            annotationStepperNavigationChild(displayedAnnotations, nextAnnotationToView, nextAnnotationIndexToView);
        }
    }

    protected boolean displayAnnotationInPopup() {
        // The popup is used unless the preview shows a details panel and the HUD is currently
        // visible.
        boolean displayInPopup = !displayingDetailsPanelInPreview ||
                !previewActivityInterface.isHUDShowing();

        return displayInPopup;
    }

    /**
     * Select the specified annotation as the currently "selected" annotation and
     * trigger the annotation layer to be re-drawn.  If it is already selected then
     * de-select it.
     *
     * @param annotation
     */
    protected void selectOrUnselectAnnotation(Annotation annotation) {

        // set the currently selected annotation in the renderer delegate class.
        // if we manually unselected the annotation then the data is reset and the
        // current annotation rendering mode is one for "no annotation being selected."
        boolean unselectingAnnotation = setSelectedAnnotationData(annotation);

        // Call the child implementation of this. This will do tasks such as changing the stroke colour
        // of this selected annotation if not de-selected.
        selectOrUnselectAnnotationChild(annotation, unselectingAnnotation);
    }

    /**
     * Selecting the already selected annotation (same ID) deselects it, and the method returns
     * true in that case.
     */
    protected boolean setSelectedAnnotationData(Annotation annotation) {

        // if we are selecting this annotation which is already selected then unselect it.
        boolean unselectingAnnotation = isAnnotationCurrentlySelected(annotation.getAnnotationId());

        // no annotation is selected => set selected annotation.
        // de-select annotation from the annotations layer and its thumbnail view.
        if (unselectingAnnotation) {
            resetSelectedAnnotationData();

        } else {
            // remember the selected annotation for next time
            currentlySelectedAnnotation = annotation;
            annotationRenderingMode = AnnotationRenderingMode.ONE_SELECTED;
        }

        return unselectingAnnotation;
    }

    /**
     * Clearing the tapped flag here lets the next annotation tap be processed after a deselection.
     */
    protected void resetSelectedAnnotationData() {
        // we are deselecting this annotation
        currentlySelectedAnnotation = null;
        currentlySelectedAnnotationChatInfo = null;
        annotationRenderingMode = AnnotationRenderingMode.NORMAL;

        processingAnnotationTapped = false;
    }

    protected void updateAnnotationsStepperButtonsState() {

        List<Annotation> displayedAnnotations = getAnnotationsBeingDisplayed();

        int currentlySelectedAnnotationIndex = -1;
        if (currentlySelectedAnnotation != null) {
            currentlySelectedAnnotationIndex = displayedAnnotations.indexOf(currentlySelectedAnnotation);
        }

        updateAnnotationsStepperButtonsState(displayedAnnotations.size(), currentlySelectedAnnotationIndex);
    }

    protected void updateAnnotationsStepperButtonsState(int numberOfViewedAnnotations, int selectedAnnotationIndex) {

        boolean creatingAnnotation = isNewAnnotationBeingCreated();
        boolean previousAnnotationButtonEnabled = false;
        boolean nextAnnotationButtonEnabled = false;
        // While drawing, or when no annotations are displayed, both buttons are disabled.
        if (!creatingAnnotation) {

            if (numberOfViewedAnnotations > 0) {
                // the button to view the previous annotation should only be enabled if the current annotation
                // is not the first annotation
                if (selectedAnnotationIndex > 0) {
                    previousAnnotationButtonEnabled = true;
                }

                // The button to view the next annotation should only be enabled if there is an annotation
                // after the currently selected annotation or no annotation is selected
                if (selectedAnnotationIndex < (numberOfViewedAnnotations - 1)) {
                    nextAnnotationButtonEnabled = true;
                }
            }
        }

        // The listener is removed along with the enabled state because callOnClick(), which the
        // popup-dismiss forwarding uses, calls the listener even on a disabled button.
        if (previousAnnotationButtonEnabled) {
            annotationsStepperPreviousButton.setEnabled(true);
            annotationsStepperPreviousButton.setOnClickListener(stepperPreviousListener);
        } else {
            annotationsStepperPreviousButton.setEnabled(false);
            annotationsStepperPreviousButton.setOnClickListener(null);
        }

        if (nextAnnotationButtonEnabled) {
            annotationsStepperNextButton.setEnabled(true);
            annotationsStepperNextButton.setOnClickListener(stepperNextListener);
        } else {
            annotationsStepperNextButton.setEnabled(false);
            annotationsStepperNextButton.setOnClickListener(null);
        }
    }

    protected boolean isAnnotationCurrentlySelected(String annotationId) {

        // The ID comparison is null-safe, and nothing counts as selected when no annotation is
        // selected.
        return currentlySelectedAnnotation != null && StringUtils.equals(currentlySelectedAnnotation.getAnnotationId(), annotationId);
    }

    protected List<Annotation> getAnnotationsBeingDisplayed() {
        List<Annotation> displayAnnotations;
        // A non-null filtered list takes precedence, even when it is empty. Before retrieval an
        // empty list is returned, so callers can use size() and indexOf() without null checks.
        if (filteredAnnotations != null) {
            displayAnnotations = filteredAnnotations;
        } else if (retrievedAnnotations != null) {
            displayAnnotations = retrievedAnnotations.getAnnotations();
        } else {
            displayAnnotations = new ArrayList<>();
        }

        return displayAnnotations;
    }

    private void displayAnnotationsFilterDialog() {

        // This requires annotations to have been retrieved.
        AnnotationsFilterDialog dialog = AnnotationsFilterDialog.createInstance(
                retrievedAnnotations.getAnnotationUsers(),
                selectedAnnotationUsers,
                retrievedAnnotations.getUserAnnotations(),
                retrievedAnnotations.getTotalAnnotationsCount());

        dialog.setDialogResultHandler(new AnnotationsFilterDialog.OnAnnotationUsersSelectedCallback() {
            @Override
            public void onDone(List<User> selectedUsers) {
                // The dialog can drop the activity out of immersive mode, so the flags are
                // re-applied whether the user confirms or cancels.
                resetSystemUIVisibilityIfInFullScreenActivity();
                onAnnotationUsersSelected(selectedUsers);
            }

            @Override
            public void onCancel() {
                resetSystemUIVisibilityIfInFullScreenActivity();
            }
        });

        dialog.show(activity.getSupportFragmentManager(), CollectionPickerDialog.getDialogTag(), previewFragmentAnnotations.isInFullScreen());
    }

    private void resetSystemUIVisibilityIfInFullScreenActivity() {
        if (previewFragmentAnnotations.isInFullScreen()) {
            AbstractPreviewFragmentMultipageDocument.setImmersiveFullScreenFlags(activity);
        }
    }

    private void resetSystemUIVisibilityIfInFullScreenView(View view) {
        if (previewFragmentAnnotations.isInFullScreen()) {
            AbstractPreviewFragmentMultipageDocument.setImmersiveFullScreenFlags(view);
        }
    }

    public void onAnnotationUsersSelected(List<User> selectedUsers) {

        // Update the list of users that the user selected to filter retrieved annotations against
        boolean selectedUsersChanged = false;
        // Equal sizes with every new user already present count as unchanged; any size difference
        // counts as a change. Comparisons rely on User.equals.
        if (selectedAnnotationUsers.size() == selectedUsers.size()) {
            for (User selectedUser : selectedUsers) {
                if (!selectedAnnotationUsers.contains(selectedUser)) {
                    selectedUsersChanged = true;
                    break;
                }
            }
        } else {
            selectedUsersChanged = true;
        }

        // Any changes to which users' annotations are being displayed/hidden?
        if (selectedUsersChanged) {

            // Update the underlying data structures detailing what annotation users have been selected
            selectedAnnotationUsers.clear();
            selectedAnnotationUsers.addAll(selectedUsers);

            // Refresh the GUI to show visible signs of the annotation user selections.
            updateThumbnailAdapter();

            boolean previouslySelectedAnnotationStillDisplayed = updateFilteredAnnotations();

            // The selection is cleared only when a filter is actually in effect and the selected
            // annotation is filtered out. Choosing all users keeps the selection.
            if (filteredAnnotations != null && !previouslySelectedAnnotationStillDisplayed) {

                // If annotations have actually been filtered by the selected users AND
                // if the selected annotation is no longer displayed then
                //      (i) exit annotation "selection" mode, and
                //      (ii) update the number of annotations being displayed count
                resetSelectedAnnotationData();
            }

            updateAnnotationsStepperButtonsState();
            renderAllAnnotations(false);
        }
    }

    /**
     * This method creates and sets the {@link #filteredAnnotations} member
     * based on the users selected in the Filter By screen. It also invokes
     * methods in classes extended by the {@link AnnotationsRendererDelegate}
     * class to so custom operations based on which users have been selected.
     *
     * @return true if any of the annotations created by a user that is
     *      being filtered is the annotation currently associated with
     *      {@link #currentlySelectedAnnotation}
     */
    protected boolean updateFilteredAnnotations() {

        boolean previouslySelectedAnnotationStillDisplayed = false;
        // Based on the set of users which the user has selected to filter annotations against, update the
        // set of annotations to get displayed.
        if (selectedAnnotationUsers.containsAll(retrievedAnnotations.getAnnotationUsers())) {
            // User has selected all annotators, so don't need to filter any annotations out
            filteredAnnotations = null;

            filterUsersAllUsersSelectedChild();

        } else {
            // We will need to filter the list of all annotations to only display annotations created by
            // selected users
            filteredAnnotations = new ArrayList<>();
            for (Annotation annotation : retrievedAnnotations.getAnnotations()) {
                if (selectedAnnotationUsers.contains(annotation.getAnnotationCreator())) {
                    filteredAnnotations.add(annotation);

                    if (isAnnotationCurrentlySelected(annotation.getAnnotationId())) {
                        previouslySelectedAnnotationStillDisplayed = true;
                    }
                }
            }

            filterUsersSomeUsersSelectedChild();
        }
        return previouslySelectedAnnotationStillDisplayed;
    }

    @Override
    public void onAsyncTaskResponse(int taskId, Bundle bundle) {
        // Any async task outcome, success or error, unblocks annotation taps and stepper actions.
        resetProcessingAnnotationActions();
    }

    @Override
    public void onAsyncTaskError(int taskId, ResultType resultType, Bundle responseBundle, Exception ex, int errorCode) {
        resetProcessingAnnotationActions();
    }

    private final Object eventHandler = new Object() {

        @Subscribe
        public void onSyncAsyncTaskFailure(SyncAsyncTaskFailure asyncTaskFailure) {
            closeAnnotationsLoadingDialog();
            resetProcessingAnnotationActions();
        }

        @Subscribe
        public void onAnnotationsRetrieved(RetrievedAnnotations retrievedAnnotationsEvent) {

            // Events for other files or revisions are ignored; a null revision ID matches only a
            // null revision ID.
            if (retrievedAnnotationsEvent.getFileResourceId().equals(previewObject.getResourceId())
                    && StringUtils.equals(retrievedAnnotationsEvent.getRevisionId(), previewObject.getRevisionId())) {

                // This must be computed before the new data replaces retrievedAnnotations, because
                // it compares the selection with the old total number of users.
                boolean usersFilteredBeforeAnnotRefresh = areUsersFiltered();

                // need to save the annotations retrieved for later use
                setRetrievedAnnotations(retrievedAnnotationsEvent);

                updateFilterAnnotationsButtonVisibility();

                // An existing filter is re-applied to the new annotations. Otherwise the selection
                // is reset to every user in the new result, so newly appearing annotators are
                // shown.
                if (usersFilteredBeforeAnnotRefresh) {
                    // we possibly have some users selected that are not returned in this new
                    // annotation retrieved event => can assume that users are filtered.
                    updateFilteredAnnotations();

                } else {
                    // We will display by default all annotations regardless of who created them.
                    selectedAnnotationUsers.clear();
                    selectedAnnotationUsers.addAll(retrievedAnnotations.getAnnotationUsers());
                }

                debugOutputAnnotationDetails();

                // The options menu may need to be updated as the data we used when the options
                // menu was last rendered may be out of date.
                if (previewFragmentAnnotations.isFragmentVisible() && activity != null) {
                    activity.invalidateOptionsMenu();
                }

                // The selection is rebound to the fresh Annotation instance with the same ID,
                // compared case-insensitively. If that ID is gone, the old instance is kept.
                if (currentlySelectedAnnotation != null) {
                    // then update the currentViewedAnnotation member as the annotation stored on there
                    // may now be out of date.
                    for (Annotation annotation : retrievedAnnotations.getAnnotations()) {
                        if (StringUtils.equalsAnyIgnoreCase(annotation.getAnnotationId(), currentlySelectedAnnotation.getAnnotationId())) {
                            currentlySelectedAnnotation = annotation;
                        }
                    }
                }

                // If the file preview was invoked from the conversation details fragment and an annotation
                // is to be selected and displayed on preview entry, and no annotation has yet been matched
                // against the conversation post, check if the message ID of the invoking chat matches the
                // message ID of one of the annotations.
                if (invokedFromConvChatAnnotation == null &&
                        StringUtils.stripToNull(invokedFromConvChatId) != null &&
                        StringUtils.stripToNull(invokedFromConvConversationId) != null)  {
                    for (Annotation annotation : retrievedAnnotations.getAnnotations()) {
                        if (StringUtils.equals(invokedFromConvChatId, annotation.getMessageID())) {
                            invokedFromConvChatAnnotation = annotation;
                            break;
                        }
                    }

                    // With no match, the loading dialog is closed and an error toast is shown, but
                    // only while the fragment is visible.
                    if (invokedFromConvChatAnnotation == null && previewFragmentAnnotations.isFragmentVisible()) {

                        // There is no annotation associated with the conversation post that invoked this
                        // file preview or annotation that is to be selected initially displayed.
                        closeAnnotationsLoadingDialog();

                        Toast.makeText(getContext(), R.string.loading_annotation_timeout_error, Toast.LENGTH_LONG).show();
                    }
                }

                // if we are already entering annotations mode, render the annotations now and add them to the
                // screen.  Needed in case we refresh annotations on resume.
                if (retrievedAnnotationsEvent.isRenderAnnotationsImmediately()) {
                    renderAllAnnotations(false);
                }

                // The thumbnails are refreshed last, after the filter and the selection have been
                // updated.
                updateThumbnailAdapter();
            }
        }

        private void debugOutputAnnotationDetails() {

            log("File Annotations Retrieved : File has " + retrievedAnnotations.getTotalAnnotationsCount() + " annotations");
            log("Annotators: ");
            StringBuffer annotatorsNames = new StringBuffer();
            for (User remotePersonInfo : retrievedAnnotations.getAnnotationUsers()) {
                log("\t" + remotePersonInfo.getName());
            }
            log("Annotators = " + annotatorsNames.toString());

            for (Annotation annotation : retrievedAnnotations.getAnnotations()) {
                log("\t" + annotation.getAnnotationId());
                log("\t" + annotation.getPageNumber());
                log("\t" + annotation.getAnnotationCreator().getName());
                log("\t" + annotation.getAnnotationInfo().toString());
            }
        }

        @Subscribe
        public void onConversationDetailsRetrieved(GetFileConversationTask.ConversationDetailPOJO conversationDetailPOJO) {

            // Only details for this file and revision are accepted.
            if (conversationDetailPOJO.previewObject.getResourceId().equals(previewObject.getResourceId())
                    && StringUtils.equals(conversationDetailPOJO.previewObject.getRevisionId(), previewObject.getRevisionId())) {

                // Details are kept only when the conversation info was actually loaded, so a
                // failed fetch leaves any earlier conversation state in place.
                if (conversationDetailPOJO != null && conversationDetailPOJO.conversationGetInfo != null) {

                    mConversationDetails = conversationDetailPOJO;
                    // mConversationId ties later chat, like and flag events to this conversation;
                    // it stays 0 until details arrive.
                    mConversationId = mConversationDetails.conversationGetInfo.ConversationInfo.ID.toLong();
                    mListAdapter = new ConversationDetailListAdapter(AnnotationsRendererDelegate.this, mConversationDetails.conversationGetInfo, mBackingList, true);
                    mListAdapter.setAnnotationMode(true);

                    // The ChatRowDescendantListener is responsible for handling click events (like user image and document thumbnail image clicks)
                    ChatRowDescendantListener chatRowDescendantListener = new ChatRowDescendantListener(activity, mListView, mListAdapter, AnnotationsRendererDelegate.this);
                    mListAdapter.setDescendantClickListener(chatRowDescendantListener);

                    mListView.setAdapter(mListAdapter);
                }

            }
        }

        @Subscribe
        public void onAnnotationCreatedEvent(AnnotationCreatedEvent annotationCreatedEvent) {

            if (annotationCreatedEvent.previewObject.getResourceId().equals(previewObject.getResourceId())
                    && StringUtils.equals(annotationCreatedEvent.previewObject.getRevisionId(), previewObject.getRevisionId())) {

                log("onAnnotationCreatedEvent");

                // Whether a conversation existed is read before previewObject is replaced by the
                // event's copy.
                boolean hadConversationId = previewObject.getConversationId() > 0;
                // need to update our cached preview object as it may now hold different data.
                // eg. it will have a conversation ID now to listen for new notifications on.
                previewObject = annotationCreatedEvent.previewObject;
                // The first annotation on a docs item creates its conversation, so cached copies
                // without the conversation ID are replaced.
                if (previewObject.isDocsItem() && !hadConversationId) {
                    //item will have updated conversation id and will no longer be cached
                    //invalidate caches with new data
                    setCacheItemsConversationId(previewObject.getDocsFile());
                }

                // A first annotation also creates the conversation, so its details are fetched now
                // that they exist.
                if (mConversationId <= 0) {
                    // No conversation existed when we opened the file preview fragment so attempt to
                    // retrieve the conversation again since it should exist as a result of a comment
                    // being added to the file preview.
                    GetFileConversationTask.execute(previewObject);
                }

                // now get and re-render the annotations
                getAndRefreshDrawnAnnotations();
            }
        }

        // Every cached version is dropped first. For the current revision the fresh item is stored
        // directly; for an older revision both the latest item and that revision are fetched
        // again.
        private void setCacheItemsConversationId(File item) {
            ItemCache itemCache = ItemCache.instance();
            itemCache.removeAllVersionsFromCache(item);

            if (item.isCurrentRevision()) {
                //set latest revision item to cache
                ItemCache.instance().put(previewObject.getDocsFile());
            }
            else {
                itemCache.remove(previewObject.getResourceId());
                itemCache.getItemAsync(previewObject.getResourceId(), 1, 7, null);
                //async update older revision cache with new conv id
                itemCache.getItemAsync(
                        ItemCache.toRevisionResourceId(
                                previewObject.getResourceId(),
                                previewObject.getRevisionId()),
                        2, 7, null);
            }
        }

        @Subscribe
        public void onAnnotationCreateErrorEvent(AnnotationCreateErrorEvent annotationCreateErrorEvent) {

            if (annotationCreateErrorEvent.previewObject.getResourceId().equals(previewObject.getResourceId())
                    && StringUtils.equals(annotationCreateErrorEvent.previewObject.getRevisionId(), previewObject.getRevisionId())) {

                LOGGER.log(Level.SEVERE, "onAnnotationCreateErrorEvent : failure = " + annotationCreateErrorEvent.failure.errorMsgText);

                // TODO: show an error dialog to annotator button if use case required
            }
        }

        /**
         * Called when we have been notified that a comment/post has been added to the current Conversation.
         *
         * @param notification
         */
        @Subscribe public void onChatCreated(ChatCreatedEvent notification) {

            // Only chats shown in the open popup for this conversation are handled; anything else
            // is ignored.
            XChatInfo chatInfo  = notification.chatInfo;

            if (chatInfo != null) {

                if (mPopupWindow !=null && mPopupWindow.isShowing() && mConversationId == chatInfo.ConversationID.toLong() && mConversationDetails != null) {

                    XConversationInfo conversationInfo = mConversationDetails.conversationGetInfo.ConversationInfo;

                    MembershipMessageVisibilityCache membershipMessageVisibilityCache = MembershipMessageVisibilityCache.instanceOf();
                    // Membership-change system messages are dropped when such messages are hidden
                    // for this conversation.
                    if ( conversationInfo != null && membershipMessageVisibilityCache.isHiddenFor(conversationInfo.ID)) {
                        if ( chatInfo.Type != null && chatInfo.Type == XNotificationEvent.SYSTEM_CONVERSATION_MEMBERSHIP_CHANGED) {
                            return;
                        }
                    }

                    if (chatInfo.Type != null && chatInfo.Type == XNotificationEvent.USER_ANNOTATION_GROUP) {
                        // Hidden annotation group messages are not displayed.
                        return;
                    }

                    // A chat is top level when it has no top-level ID or points to itself. A reply
                    // must point elsewhere and carry annotated-artifact info.
                    boolean isTopLevel = (chatInfo.TopLevelChatID == null) || chatInfo.TopLevelChatID.equals(chatInfo.ID);
                    boolean isReply =
                            (chatInfo.TopLevelChatID != null &&
                                    !chatInfo.TopLevelChatID.equals(chatInfo.ID) &&
                                    chatInfo.AnnotatedArtifactInfo != null);

                    if (isTopLevel || isReply) {
                        // This new chat, is a top level chat if :
                        //    (i) it is a new post chat created by ourselves
                        //    (ii) it is a reply to an existing comment chat created by ourselves
                        mBackingList.add(WelvatecObject.wrap(chatInfo));

                    } else if (currentlySelectedAnnotationChatInfo != null && chatInfo.ParentID != null
                            && chatInfo.ParentID.equals(currentlySelectedAnnotationChatInfo.ID)) {

                        // new post chat or comment chat which is a child of the parent post chat representing the chat
                        // info of the currently selected annotation.

                        final XChatInfo parentChatInfo = mBackingList.get(0).ChatInfo;

                        // The CommentByInfos list in the parent chat info may be null.
                        // In this case, simply create a new empty list.
                        if (parentChatInfo.CommentByInfos == null) {
                            parentChatInfo.CommentByInfos = new ArrayList<>(1);
                        }

                        // check ourselves that the parent chat info does not already have the child chat info
                        // attached to it to prevent duplicates
                        if ( !parentChatInfo.CommentByInfos.contains(chatInfo) ) {

                            parentChatInfo.CommentByInfos.add(chatInfo);
                            // CommentByTotal is kept equal to the list size so the parent row
                            // shows the right comment count.
                            parentChatInfo.CommentByTotal = parentChatInfo.CommentByInfos.size();

                            // add the child comment chat info to the chat data backing list in order
                            // to update the popup window list view.
                            mBackingList.add(WelvatecObject.wrap(chatInfo));

                        }
                    } else {

                        // operation that we are not interested in handling
                        return;
                    }

                    // The adapter refresh is posted to the list view's queue instead of running
                    // inside the bus callback.
                    mListView.post(new BaseAdapterRunnable(mListAdapter));
                }
            }
        }

        @Subscribe public void onChatUpdated(ChatUpdatedEvent notification) {

            XChatInfo chatInfo  = notification.chatInfo;

            if (mConversationId == chatInfo.ConversationID.toLong()) {

                if (mConversationDetails != null) {

                    // Only removal of a top-level post (no CommentOnID) that carries
                    // editor-highlight annotation info is treated as an annotation being deleted.
                    if (chatInfo.Removed && chatInfo.CommentOnID == null) {

                        OSNAnnotationInfo annotationInfo = ChatHelper.getAnnotationInfo(chatInfo);
                        if (annotationInfo != null && annotationInfo.editorHighlight) {
                            // this is an annotation post chat which has been updated to be removed
                            // from the conversation detail view.
                            log("onChatUpdated - calling handleAnnotationPostRemoved : ConvId = " + chatInfo.ConversationID.toString() + ", ChatId = " + chatInfo.ID.toString());
                            handleAnnotationPostRemoved(chatInfo);
                        }
                    }
                }
            }
        }

        @Subscribe
        public void onAnnotationDeleted(AnnotationDeletedEvent annotationDeletedNotification) {
            // The event is ignored only when neither the file ID nor the version ID matches; a
            // match on either one schedules a refresh on the next resume.
            if (!(StringUtils.equals(annotationDeletedNotification.fileId, previewObject.getResourceId().id) ||
                    StringUtils.equals(annotationDeletedNotification.versionId, previewObject.getRevisionId()))) {
                return;
            }
            refreshAnnotationsOnResume = true;
        }

        @Subscribe
        public void onAnnotationSelectedEvent(AnnotationSelectedEvent annotationSelectedEvent) {
            // Selecting an annotation's chat can open or close the side panel, so the open and
            // close buttons are re-synced.
            updateDetailsPanelButtons();
        }

        @Subscribe
        public void onLikeChangedEvent(LikeChangedEvent likeChangedEvent) {

            if (mConversationId != likeChangedEvent.tagableInfo.ConversationID.toLong()) {
                return; // not our conversation
            }

            if (mBackingList == null || mBackingList.isEmpty() || mConversationDetails == null) {
                return; // nothing to be done
            }

            XObjectID id = likeChangedEvent.tagableInfo.ID;
            int index = -1;
            // The scan stops at the first chat with the same ID.
            for (int i=0; i < mBackingList.size() && index < 0; ++i) {
                if (mBackingList.get(i).ChatInfo.ID.equals(id)) {
                    index = i;
                }
            }

            if (index < 0) {
                return; // the like change associated to a chat that is outside a pagination page currently displayed
            }

            // Only the like count is copied; the row is redrawn only while the popup is visible.
            mBackingList.get(index).ChatInfo.NLikes = likeChangedEvent.tagableInfo.NLikes; // update list and let UI refresh
            if(mPopupWindow!= null && mPopupWindow.isShowing()) {
                mListView.post(new BaseAdapterRunnable(mListAdapter));
            }
        }

        @Subscribe public void onFlagChanged (FlagEvent flagEvent) {

            long conversationId = flagEvent.ConversationId.toLong();

            // The event is skipped only when conversation details are loaded and belong to a
            // different conversation.
            if ((mConversationDetails != null) &&
                    (mConversationDetails.conversationGetInfo.ConversationInfo.ID.toLong() != conversationId)) {
                return; // not our conversation
            }

            // A serial executor applies flag updates one after another in the order they arrive.
            new ChatFlagTask(flagEvent, mListAdapter, mBackingList.iterator()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }

        @Subscribe
        public void onInsertReference(InsertReferenceEvent evt) {

            // A reference is ignored when it targets a different file and a different revision, or
            // a different content item.
            if (evt.fileResourceId != null && !evt.fileResourceId.equals(previewObject.getResourceId())
                    && !StringUtils.equals(evt.fileRevisionId, previewObject.getRevisionId())) {
                return;
            } else if (evt.caasId != null && !evt.caasId.equals(previewObject.getCAASGUID())) {
                return;
            }

            String text = evt.reference + " ";
            String commentHtml = ChatHelper.getSpannedString(mCommentText.getText(), true);
            // A space is added after a trailing link, so the new reference is not appended inside
            // the previous anchor when the text goes back through HTML.
            if (commentHtml.endsWith("</a>")) {
                commentHtml += " ";
            }
            Spanned spanned = Html.fromHtml(commentHtml+text, null, null);
            mCommentText.setText(spanned);
            // The cursor moves to the end so typing continues after the inserted reference.
            mCommentText.setSelection(mCommentText.getText().length());
            DeviceUtil.showSoftKeyboard(mCommentText);
        }

        @Subscribe
        public void onChatSelected (AnnotationChatSelectedEvent chatSelectedEvent) {
            // Deeplinking to Conv Details post with annotation info.
            // Make sure we are in Annotation mode
            if (isInAnnotationsMode()) {
                log("AnnotationsRendererDelegate.onChatSelected | Chat for annotation selected from Conversation details");

                // Tapping the chat of the annotation that is already selected does nothing, which
                // avoids deselecting it through the toggle.
                if (currentlySelectedAnnotation != null &&
                        StringUtils.equals(currentlySelectedAnnotation.getMessageID(), chatSelectedEvent.chatInfo.ID.toString())) {
                    // the corresponding annotation chat info is already selected in preview.
                    // Nothing more to do.
                    return;

                } else {
                    // This shares the stepper's in-flight flag, so a chat selection and a stepper
                    // click cannot run at the same time.
                    if (processingAnnotationStepperAction) {
                        log("AnnotationsRendererDelegate.onChatSelected | Already processing annotation stepper button pressed - do nothing");
                        return;

                    } else {
                        // Set the flag to true so that we cannot process a second click until we have finished processing the first
                        processingAnnotationStepperAction = true;
                    }

                    String selectedAnnotationChatId = chatSelectedEvent.chatInfo.ID.toString();
                    String selectedAnnotationId = null;
                    // The mapped annotation ID is preferred. Without a mapping, the chat ID is
                    // matched against annotation message IDs instead.
                    if (retrievedAnnotations.msgIdToAnnotationId != null &&
                            retrievedAnnotations.msgIdToAnnotationId.containsKey(selectedAnnotationChatId)) {
                        selectedAnnotationId = retrievedAnnotations.msgIdToAnnotationId.get(selectedAnnotationChatId);
                    }

                    List<Annotation> displayedAnnotations = getAnnotationsBeingDisplayed();
                    boolean annotationMatched = false;

                    if (selectedAnnotationId != null) {
                        Annotation selectedAnnotation;
                        for (Annotation annotation : displayedAnnotations) {

                            // Match the annotation whose ID ends with the annotation ID mapped from the chat ID.
                            if (StringUtils.endsWithIgnoreCase(annotation.getAnnotationId(), selectedAnnotationId)) {
                                selectedAnnotation = annotation;
                                int indexOfSelectedAnnotation = displayedAnnotations.indexOf(selectedAnnotation);
                                annotationMatched = true;
                                annotationStepperNavigationChild(displayedAnnotations, selectedAnnotation, indexOfSelectedAnnotation);
                                break;
                            }
                        }
                    } else {
                        // If the annotation ID was not mapped from the chat ID then obtain the corresponding annotation
                        // by checking if the annotation's message ID ends with the chat ID.
                        Annotation selectedAnnotation;
                        for (Annotation annotation : displayedAnnotations) {
                            if (StringUtils.endsWithIgnoreCase(annotation.getMessageID(), chatSelectedEvent.chatInfo.ID.toString())) {
                                selectedAnnotation = annotation;
                                int indexOfSelectedAnnotation = displayedAnnotations.indexOf(selectedAnnotation);
                                annotationMatched = true;
                                annotationStepperNavigationChild(displayedAnnotations, selectedAnnotation, indexOfSelectedAnnotation);
                                break;
                            }
                        }
                    }
                    if (!annotationMatched) {
                        processingAnnotationStepperAction = false;
                    }
                }
            }
        }

    };

    // ----------------------------------------------------------
    // Public api methods
    // ----------------------------------------------------------

    @Override
    public Context getContext() {
        return activity;
    }

    public abstract RecyclerView.Adapter getThumbnailAdapter();

    @Override
    public ChatActions getPermissibleActions(XChatInfo chatInfo) {
        // This requires conversation details to have been loaded.
        return ChatHelper.getPermissibleActions(chatInfo, mConversationDetails.conversationGetInfo, null);
    }

    @Override
    public void handleDeleteAction(int position) {
        // purposeful no-op, not applicable
    }

    @Override
    public void handleLikersAction(int position) {
        // purposeful no-op, not applicable
    }

    @Override
    public void handleLikeAction(int position) {
        XChatInfo chatInfo  = mBackingList.get(position).ChatInfo;

        // The cache decides the direction: a chat already in the liked cache is unliked, otherwise
        // it is liked.
        boolean wantsToBeLiked = !LikedCache.instanceOf().containsKey(chatInfo.ID);
        new LikeTagableTask(chatInfo.ID, wantsToBeLiked).execute();
    }

    @Override
    public void handleGotoConversationAction(int position) {

        // The popup is closed before leaving so it does not stay above the conversation screen.
        closePopupAnnotationsWindowIfShowing();
        handleGoToConversationAction(mBackingList.get(position).ChatInfo);
    }

    private void handleGoToConversationAction(XChatInfo chatInfo){

        // Docs files open full-screen conversation details. Items without an in-preview panel open
        // the conversation tab in full-screen properties. Otherwise the in-preview panel is driven
        // through bus events.
        if(previewObject.isDocsItemTypeFile()){
            ItemActions.handleGoToFullScreenConvDetails(activity, previewObject, chatInfo);
        } else if(!displayingDetailsPanelInPreview){
            ItemActions.handleGoToConvTabInFullScreenProperties(activity, previewObject, null, chatInfo);
        } else {
            if (previewFragmentAnnotations.isInFullScreen()) {
                fullScreenClosed();
            }
            if(chatInfo != null) {
                BusProvider.eventBus().post(new AnnotationSelectedEvent(previewObject, chatInfo));
            } else {
                // open the Conversation tab in the properies sidebar
                BusProvider.eventBus().post(new ViewConversationSelectedEvent(previewObject));
            }
        }

    }

    public void handleGotoItem(AssetLinkBackContext linkBackContext) {
        // purposeful no-op, not applicable
    }

    @Override
    public void handleReadAction(int position, boolean asRead) {
        // purposeful no-op, not applicable
    }

    @Override
    public void handleViewAnnotationAction(int position) {
        // purposeful no-op, not applicable
    }

    @Override
    public void handleReplyAction(int position) {
        XChatInfo chat = mBackingList.get(position).ChatInfo;
        // The reply target comes from ChatFacade.getReplyId, so it can differ from the tapped
        // chat's own ID.
        mReplyId = ChatFacade.getReplyId(chat).toLong();
        showPostSection();
    }

    @Override
    public boolean isNewPostFABVisible() {
        return false;
    }

    @Override
    public void removeComment(int position) {
        // purposeful no-op, not applicable
    }

    /**
     * A null parent leaves the popup and backing list unchanged.
     */
    protected void initPopupWindow(XChatInfo parentChat){

        if(parentChat == null){
            return;
        }

        mPopupView.findViewById(R.id.boilerplate_layout).setVisibility(View.GONE);
        mListView.setPadding(0, 0, 0, 0);
        mListView.setVisibility(View.VISIBLE);

        // The list is rebuilt with the parent first and its non-removed comments after it, which
        // the parent lookup at index 0 elsewhere relies on.
        mBackingList.clear();
        // insert the top level/parent chat
        mBackingList.add(WelvatecObject.wrap(parentChat, ObjectType.CHAT));

        if(parentChat.CommentByInfos != null) {

            // add the child comment chats of the parent chat
            for (XChatInfo child : parentChat.CommentByInfos) {

                if (child.Removed) {
                    // Need to hide chat infos that the user has requested to delete.
                    continue;
                }

                mBackingList.add(WelvatecObject.wrap(child, ObjectType.CHAT));
            }
        }

        if (mPopupWindow!= null && mPopupWindow.isShowing()) {
            mHandler.post(new BaseAdapterRunnable(mListAdapter));
        }

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The integer resource is a percentage of the screen width, e.g. 80 on a 1080 px wide
        // screen gives 0.8 × 1080 = 864 px.
        float widthPercent = getContext().getResources().getInteger(R.integer.annotations_reply_popup_width) / 100.0f;
        int width =(int) (dm.widthPixels * widthPercent);
        int height = WindowManager.LayoutParams.WRAP_CONTENT;

        mPopupWindow.setWidth(width);
        mPopupWindow.setHeight(height);

        long replyId = ChatFacade.getReplyId(parentChat).toLong();

        // show the comment section if a draft reply exists for this chat.
        if (mReplyChatMap != null && mReplyChatMap.get(replyId) != null) {
            mReplyId = replyId;
            showPostSection();
        } else {
            mPopupView.findViewById(R.id.edit_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the comment entry section of the annotations popup window.
     */
    protected void showPostSection() {

        View contentView = mPopupWindow.getContentView();
        final View commentLayout = contentView.findViewById(R.id.edit_layout);
        MultiAutoCompleteTextView commentTextViewParam = (MultiAutoCompleteTextView)contentView.findViewById(R.id.comment_text);
        ImageButton postButtonParam = (ImageButton)contentView.findViewById(R.id.button_post);

        final MultiAutoCompleteTextView commentText = commentTextViewParam;
        final ImageButton postButton = postButtonParam;

        // Allow user to write comment text
        commentLayout.postDelayed(new Runnable() {
            public void run() {
                float density = getContext().getResources().getDisplayMetrics().density;
                // 140 dp is converted to pixels with rounding, e.g. density 2.0 gives 140 × 2 +
                // 0.5 = 280.5, which truncates to 280 px, leaving room above the comment box.
                int pad = (int)(140 * density + 0.5f);

                mListView.setPadding(0, 0, 0, pad);
                // Post starts disabled; the text watcher enables it once non-blank text is
                // present, including text restored from a draft.
                postButton.setEnabled(false);

                // Check if this comment has a pre-existing comment draft set to be added
                if ( mReplyChatMap != null && mReplyId != 0 ) {
                    String text = mReplyChatMap.get(mReplyId);

                    if ( text != null ) {
                        commentText.setText(text);
                        commentText.setSelection(commentText.getText().length());
                    } else {
                        mCommentText.setHint(R.string.new_reply_hint);
                    }
                } else {
                    mCommentText.setHint(R.string.new_annotation_hint);
                }

                commentLayout.setVisibility(View.VISIBLE);
                commentText.requestFocus();
                DeviceUtil.showSoftKeyboard(commentText);
            }
        }, 50);
    }

    public boolean isNewAnnotationBeingCreated() {
        return annotationRenderingMode == AnnotationRenderingMode.ANNOTATION_BEING_CREATED;
    }

    @Override
    public void onClick(View view) {
        // Every click clears the flag, so only the Cancel branch leaves it set for the dismissal
        // that follows.
        newPostCancelButtonClicked = false;

        switch(view.getId())
        {
            case R.id.button_post: {
                // The text is captured before the field is cleared a few lines below.
                String annotationCommentText = ChatHelper.getPostText(mCommentText.getText());

                DeviceUtil.hideSoftKeyboard(mCommentText);

                mCommentLayout.setVisibility(View.GONE);
                mListView.setPadding(0, 0, 0, 0);
                mCommentText.setText("");

                // A new annotation is sent with the drawn page and geometry. The dismiss then runs
                // onPopupDismissed with the cancel flag clear, which exits create mode.
                if ( isNewAnnotationBeingCreated() ) {

                    CreateAnnotationTask.createAnnotation(previewObject,
                            mNewAnnotation.getPageNumber(),
                            mNewAnnotation.getAnnotationInfo(),
                            annotationCommentText);

                    mPopupWindow.dismiss();
                } else {
                    // A sent reply no longer needs its draft.
                    if (mReplyChatMap != null && mReplyChatMap.containsKey(mReplyId)) {
                        mReplyChatMap.remove(mReplyId);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("osn.intent.chat.text", annotationCommentText);
                    bundle.putLong("osn.intent.conversation.id", mConversationId);

                    // The reply ID is added only for replies and is then reset, so the next post
                    // defaults to a top-level post.
                    if (mReplyId > 0) {
                        bundle.putLong("osn.intent.chat.id", mReplyId);
                        mReplyId = 0;
                    }

                    // The link-back context is taken from the parent chat at index 0.
                    String linkbackContextStr = ChatHelper.getLinkBackContextString(mBackingList.get(0).ChatInfo);
                    XPropertyInfo propInfo = null;
                    ArrayList<String> primaryExternalIDs = null;

                    // Docs files use an item link-back context. Other items use an asset context
                    // and also send their primary external variant IDs.
                    if(previewObject.isDocsItemTypeFile()) {
                        ItemLinkBackContext itemLinkBackContext = ItemLinkBackContext.getItemLinkBackContextFromJson(linkbackContextStr);
                        propInfo = ChatHelper.getPropertyInfo(itemLinkBackContext.getJson());
                    } else {
                        AssetLinkBackContext linkBackContext = AssetLinkBackContext.getLinkBackContextFromJson(linkbackContextStr);
                        propInfo = ChatHelper.getPropertyInfo(linkBackContext.getJson());
                        primaryExternalIDs = ChatHelper.getPrimaryExternalVariantID(previewObject);
                    }
                    bundle.putSerializable("osn.intent.property.info", propInfo);
                    if(primaryExternalIDs != null) {
                        bundle.putStringArrayList("osn.intent.chat.primaryexternalvariantid", primaryExternalIDs);
                    }

                    new CreatePostTask(this).execute(bundle);
                }

                // Immersive flags are re-applied to the popup, unless a new annotation is still
                // being drawn.
                annotationPostUIClosed();

                break;
            }
            case R.id.button_cancel: {

                DeviceUtil.hideSoftKeyboard(mCommentText);

                if (isNewAnnotationBeingCreated()) {
                    // we are cancelling the creation of a new annotation
                    newPostCancelButtonClicked = true;
                    mPopupWindow.dismiss();

                } else {
                    // we are cancelling the addition of a new post (NOT ANNOTATION) to an existing annotation.
                    if (mReplyChatMap != null && mReplyChatMap.containsKey(mReplyId)) {
                        mReplyChatMap.remove(mReplyId);
                    }
                    mReplyId = 0;
                    mCommentLayout.setVisibility(View.GONE);
                    mListView.setPadding(0, 0, 0, 0);


                }
                mCommentText.setText("");

                annotationPostUIClosed();

                break;
            }
            case R.id.button_insert_reference: {

                Intent startIntent = OSNIntentGenerator.buildIntentForInsertReference(mConversationId);
                activity.startActivityForResult(startIntent, 950);

                break;
            }
            case R.id.button_mentions: {
            	// Selection offsets are clamped to 0 because TextView reports -1 when there is no
            	// selection.
            	final int selStart = Math.max(mCommentText.getSelectionStart(), 0);
            	int selEnd = Math.max(mCommentText.getSelectionEnd(), 0);
            	final String pat = String.valueOf(MentionsConstants.MENTIONS_CHAR);

	            // Min and max are used because the selection start can be after the end when the
	            // user selects backwards.
	            if (selStart != selEnd) {
	                // replace selection (if has one) with mention pattern.
	            	mCommentText.getText().replace(Math.min(selStart, selEnd)
	            			, Math.max(selStart, selEnd),
	        				pat, 0, pat.length());
	            } else {
	                // No selection, insert pattern at current position.
	            	mCommentText.getText().insert(selStart, pat);
	            }
            }
        }
    }

    protected void annotationPostUIClosed() {
        // While a new annotation is being drawn the popup has been dismissed, so only the reply
        // case restores its flags.
        if (!isNewAnnotationBeingCreated()) {
            // restore the immersive fullscreen flags on the popup window when in fullscreen.
            resetSystemUIVisibilityIfInFullScreenView(mPopupWindow.getContentView());
        }
    }

    /**
     * @return  true if the user has selected a set of authors and therefore is filtering
     * the annotations displayed in the file preview against the authors selected.
     */
    private boolean areUsersFiltered() {
        // The user list counts as filtered when the result has users and fewer of them are
        // selected, e.g. 2 of 3. Before retrieval, or with no users, this is false.
        return (retrievedAnnotations != null &&
                retrievedAnnotations.getTotalNumberOfUsers() != 0 &&
                selectedAnnotationUsers.size() < retrievedAnnotations.getTotalNumberOfUsers());
    }

    protected void setRetrievedAnnotations(RetrievedAnnotations retrievedAnnotations) {
        this.retrievedAnnotations = retrievedAnnotations;
        // The sorted flag is tied to the subclass setting, and onPrepareOptionsMenu requires it
        // before offering annotations mode.
        this.retrievedAnnotationsSorted = getSortAnnotationsWhenInitiallyObtainedFromServer();
    }

    /**
     * Retrieve a list of all annotations that have been added to the item being previewed and re-render them
     * with a default style/layout used for viewing annotations.
     */
    private void getAndRefreshDrawnAnnotations() {

        // Any result is matched to this preview in onAnnotationsRetrieved by resource ID and
        // revision ID.
        GetAnnotationsTask.createAndExecute(
                previewObject,
                true,
                getAnnotationInfoFormatExpectedByRenderer(),
                true,
                getAnnotationsSort(),
                getItemHasPages());
    }

    /**
     * Perform some generic processing of a message if we know it is a message regarding an annotation
     * being removed.
     *
     * @param chat The chat to be mapped to an annotation being removed
     */
    protected void handleAnnotationPostRemoved(XChatInfo chat) {

        // The in-flight flags are cleared first, so the stepper remains usable while the refetch
        // runs.
        resetProcessingAnnotationActions();

        // if the removed annotation was currently selected ==> clear the selection;
        if (chat != null &&
                currentlySelectedAnnotation != null &&
                StringUtils.equalsAnyIgnoreCase(chat.ID.toString(),  currentlySelectedAnnotation.getMessageID())) {
            resetSelectedAnnotationData();
        }

        getAndRefreshDrawnAnnotations();
        // The stepper is updated right away against the current list; the refetched data updates
        // it again once rendered.
        updateAnnotationsStepperButtonsState();
    }

    /**
     * Gather all data on the new annotation to be created and save it to retrieve later in order to perform
     * specific operations based on the newly created annotations location and shape.  Afterwards display the
     * comment/annotation detail window which will contain the contents to the annotation conversation once
     * an annotation entry and an annotation has been created for the file being previewed.
     *
     * @param annotationLayer
     * @param drawnAnnotationId
     * @param pageNumber
     * @param locationAndSize
     */
    protected void showNewAnnotationPostUI(
            View annotationLayer,
            int drawnAnnotationId,
            int pageNumber,
            AnnotationInfo locationAndSize) {
        // a new annotation is ready to be added ==> store required annotation info, and display popup
        mNewAnnotation = new NewAnnotation(drawnAnnotationId, pageNumber, locationAndSize);
        // Reply ID 0 routes Post to annotation creation and selects the new-annotation hint in
        // showPostSection.
        mReplyId = 0;
        mListView.setVisibility(View.GONE);
        showPostSection();

        // locate post popup at the bottom
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        showAnnotationsPopupWindow(annotationLayer, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Show the annotations popup window.  A number of tasks need to be performed before showing the
     * annotations popup window if the file preview is in full screen mode.
     *
     * @param parentView
     * @param gravity
     * @param xPosDiff
     * @param yPosDiff
     */
    protected void showAnnotationsPopupWindow(
            View parentView,
            int gravity,
            int xPosDiff,
            int yPosDiff) {

        boolean inFullScreen = previewFragmentAnnotations.isInFullScreen();

        log("showAnnotationsPopupWindow | gravity = " + gravity + " xPosOffSet = " + xPosDiff + " yPosOffSet = " + yPosDiff + " isInFullScreen = " + inFullScreen);

        // The popup is shown without focus so that showing it does not pull the activity out of
        // immersive mode; focus is restored once the flags are applied to the popup.
        if (inFullScreen) {
            // Show the popup without focus while in immersive fullscreen mode.
            mPopupWindow.setFocusable(false);
        }

        mPopupWindow.showAtLocation(parentView, gravity, xPosDiff, yPosDiff);

        if (inFullScreen) {
            // ensure that the fullscreen (immersive) mode is set on the popup once it has been displayed.
            AbstractPreviewFragmentMultipageDocument.setImmersiveFullScreenFlags(mPopupWindow.getContentView());

            // after showing the popup, now reset the focusable state.
            mPopupWindow.setFocusable(true);
            mPopupWindow.getContentView().setFocusable(true);
            // update() is needed for the focusable change to take effect on a window that is
            // already showing.
            mPopupWindow.update();
        }

        // Showing the popup ends the tap or stepper action, so new ones are accepted.
        resetProcessingAnnotationActions();
    }

    protected void resetProcessingAnnotationActions() {
        log("AnnotationsRendererDelegate.resetProcessingAnnotationActions");
        // Both in-flight guards are cleared together; each is set again when the next tap or
        // stepper action starts.
        processingAnnotationTapped = false;
        processingAnnotationStepperAction = false;
    }

    // ---------------------------------------------------------------
    // Things to do that vary with different preview/annotation formats
    // ---------------------------------------------------------------

    protected boolean supportsRectangleAnnotations() {
        return true;
    }

    protected boolean supportsPushPinAnnotations() {
        return true;
    }

    protected boolean supportsFilteringAnnotations() {
        return true;
    }

    /**
     * Get info about format of the annotations to use.
     *
     * @return
     */
    protected abstract AnnotationInfoFormat getAnnotationInfoFormatExpectedByRenderer();

    protected boolean getItemHasPages() {
        return true;
    }

    /**
     * @return whether annotations are sorted when first obtained from the server.
     */
    public boolean getSortAnnotationsWhenInitiallyObtainedFromServer() {
        return true;
    }

    /**
     * Perfom any cleanup required when the preview is destroyed.
     */
    protected void onDestroyChild() {

    }

    protected abstract void annotationStepperNavigationChild(List<Annotation> displayedAnnotations, Annotation nextAnnotationToView, int nextAnnotationIndexToView);

    protected abstract void renderAllAnnotationsChild(boolean userHasSelectedViewAnnotsAction);

    protected abstract void setupForEnteringAnnotationsMode();

    protected abstract void teardownForExitingAnnotationsMode();

    protected void filterUsersAllUsersSelectedChild() {
    }

    protected void filterUsersSomeUsersSelectedChild() {
    }

    protected abstract void enterCreateAnnotationModeChild(boolean newAnnotationBeingCreated, boolean pushPinAnnotation);

    protected abstract void exitCreateAnnotationModeChild();

    /**
     * Cancel the creation of a new annotation meaning we will exit the annotation rendering mode that the
     * preview fragment delegate has when an annotation is being drawn on the fragment.
     */
    protected abstract void cancelNewlyDrawnAnnotation();

    protected abstract void selectOrUnselectAnnotationChild(Annotation annotation, boolean unselectingAnnotation);

    protected abstract void updateThumbnailAdapter();

    protected abstract void hideAnnotations();

    protected abstract void moveToPageAnnotationIsOn(Annotation annotation);
}
