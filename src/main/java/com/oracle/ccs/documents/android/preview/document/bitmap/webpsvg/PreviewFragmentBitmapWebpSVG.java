/*
 * Hosts the preview of a single WebP or SVG file by nesting an image container fragment that
 * downloads and shows the bitmap, and reacts when that container reports that loading has
 * finished. newInstance packs the preview object, request context and chat and DAM flags into
 * arguments. onCreate subscribes to the event bus and takes the file key, and onViewCreated adds
 * the child container and sets up annotations. onResume and onPause register and unregister with
 * the preview request manager, the HUD events and the annotations delegate. When a
 * RenditionStreamObtained event for its own key arrives, it marks the preview loaded, tells the
 * controller, shows the tutorial coach marks once and refreshes the options menu.
 */
package com.oracle.ccs.documents.android.preview.document.bitmap.webpsvg;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.coachmark.CenterTarget;
import com.oracle.ccs.documents.android.coachmark.CoachMarkManager;
import com.oracle.ccs.documents.android.coachmark.CoachMarkSupportCallback;
import com.oracle.ccs.documents.android.coachmark.Target;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.ccs.documents.android.preview.document.AbstractPreviewFragmentDocument;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationsRendererDelegate;
import com.oracle.ccs.documents.android.preview.document.annotations.bitmap.AnnotationsRendererDelegateBitmap;
import com.oracle.ccs.documents.android.preview.document.bitmap.DownloadingFileKey;
import com.oracle.ccs.documents.android.preview.document.bitmap.general.PreviewRequestManager;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.application.preferences.InternalPreference;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.AnnotationInfoFormat;
import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.File;

/**
 * This Fragment is used to preview Bitmap WebP and SVG file.
 */
public class PreviewFragmentBitmapWebpSVG extends AbstractPreviewFragmentDocument implements CoachMarkSupportCallback {

    /**
     * Prefix that marks every message written through log().
     */
    private static final String LOG_PREFIX = "[bitmap webp preview] ";
    private static final Logger LOGGER = LogUtil.getLogger(PreviewFragmentBitmapWebpSVG.class);
    private static final ApplicationPreferencesCache s_applicationPreferencesCache = ApplicationPreferencesCache.instanceOf();

    /**
     * Created on the first showCoachMarks call that finds coach marks are needed and kept
     * afterwards, which stops this fragment instance from showing them twice.
     */
    private CoachMarkManager coachMarkManager;
    /**
     * Identifies the file and revision being previewed; it filters load events and is used to
     * register with PreviewRequestManager and to build the child container.
     */
    private DownloadingFileKey downloadingFileKey;

    // Creates a new instance for the fragment and sets the arguments that are
    // required to load the image.
    public static PreviewFragmentBitmapWebpSVG newInstance(PreviewObject previewObject, RequestContext requestContext,
            boolean isInvokedFromDam, CollectionFolder invokedFromFolder, long chatId, String conversationId,
            boolean isChatAnnotation, boolean isInAnnotationsMode) {
        // Arguments go into a Bundle instead of fields so they survive when the framework
        // recreates the fragment.
        PreviewFragmentBitmapWebpSVG previewFragment = new PreviewFragmentBitmapWebpSVG();
        Bundle args = new Bundle();
        args.putSerializable("oracle.wcc.intent.extra.EXTRA_PREVIEW_OBJECT", previewObject);
        args.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
        args.putBoolean("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM", isInvokedFromDam);
        args.putSerializable("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM_COLLECTION", invokedFromFolder);
        args.putLong("osn.intent.chat.id", chatId);
        args.putString("osn.intent.conversation.id", conversationId);
        args.putBoolean("osn.intent.chat.annotation", isChatAnnotation);
        args.putBoolean("EXTRA_IS_IN_ANNOTATIONS_MODE", isInAnnotationsMode);
        previewFragment.setArguments(args);
        return previewFragment;
    }

    private static boolean isVerboseLog() {
        // Read from the preference cache on every call, so verbose logging follows the current
        // debug setting without recreating the fragment.
        return s_applicationPreferencesCache.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_WEBP_PREVIEW);
    }

    /**
     * Logs the message when verbose WebP preview logging is enabled.
     * @param message Log message
     */
    static void log(String message) {
        // Messages are dropped unless the verbose WebP preview debug preference is on; otherwise
        // they are logged at INFO level with the prefix.
        if (isVerboseLog()) {
            LOGGER.info(LOG_PREFIX + message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("PreviewFragmentBitmapWebP : onCreate");
        // Subscribes this fragment's @Subscribe handler, onBitmapStreamPreviewObtained, to the
        // shared event bus.
        BusProvider.eventBus().register(this);
        // Taken once here; every later step that identifies the file uses this key.
        downloadingFileKey = previewObject.getDownloadingFileKey();
        log("PreviewFragmentBitmapWebP : Preview is for file " + previewObject.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("PreviewFragmentBitmapWebP : onCreateView");
        // Lets the fragment contribute to the options menu, which onBitmapStreamPreviewObtained
        // later invalidates.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.file_preview_image_view_container_webp, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        log("PreviewFragmentBitmapWebP : onViewCreated");
        FrameLayout container = (FrameLayout) view.findViewById(R.id.frame_to_contain_file_preview);

        // The container downloads and renders the image itself; it receives the docs and SVG flags
        // from the preview object and creates annotations in bitmap format.
        PreviewImageViewContainerWebpSVG fragment = PreviewImageViewContainerWebpSVG.createInstance(requestContext,
                downloadingFileKey, previewObject.isDocsItem(), previewObject.isSVGFile(), isAnnotationsEnabledForFile(), AnnotationInfoFormat.BITMAP);
        // Using the child fragment manager ties the container's lifecycle to this fragment, so the
        // container's onResume, which starts the download, follows this fragment's resume.
        getChildFragmentManager().beginTransaction().add(container.getId(), fragment).commit();

        createAndSetupAnnotationsObjects(view);
    }

    @Override
    protected AnnotationsRendererDelegate createAnnotationsRendererDelegate() {
        // Builds the bitmap annotations delegate from the preview object, the file key and the
        // controller's display settings; several optional collaborators are passed as null.
        return new AnnotationsRendererDelegateBitmap(getActivity(), this, null, previewActivityInterface, previewObject,
                downloadingFileKey, null, previewBannersContainer, null, null, filePreviewFragmentController.isDisplayPropertiesInPreview(),
                filePreviewFragmentController.isBottomToolbarUsed());
    }

    @Override
    public void showing() {
        // Coach marks wait until the preview has loaded; before that point,
        // onBitmapStreamPreviewObtained shows them instead.
        if (previewLoaded) {
            showCoachMarks();
        }
    }
    @Override
    public void hiding() {
        // empty method
    }

    @Override
    public void onResume() {
        super.onResume();
        log("PreviewFragmentBitmapWebP : onResume");
        // Registered only between onResume and onPause, where the matching unregister call undoes
        // it.
        PreviewRequestManager.instance().register(downloadingFileKey, this);
        if (previewActivityInterface != null) {
            previewActivityInterface.registerForHUDEvents(this);
        }
        if (annotationsRendererDelegate != null) {
            annotationsRendererDelegate.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes each registration made in onResume, in the same order.
        PreviewRequestManager.instance().unregister(this);
        if (previewActivityInterface != null) {
            previewActivityInterface.unregisterForHUDEvents(this);
        }
        // The cast relies on the delegate being the bitmap type that
        // createAnnotationsRendererDelegate returns.
        if (annotationsRendererDelegate != null) {
            ((AnnotationsRendererDelegateBitmap) annotationsRendererDelegate).onPause();
        }
    }


    /**
     * Annotations are allowed for every item; both overloads return true without looking at their
     * argument.
     */
    @Override
    public boolean previewerSupportsAnnotationsOnFile(CaasItem caasItem) {
        // Do any checks required based on the CaasItem
        return true;
    }

    @Override
    public boolean previewerSupportsAnnotationsOnFile(File file) {
        // Do any checks required based on the File
        return true;
    }

    @Subscribe
    public void onBitmapStreamPreviewObtained(RenditionStreamObtained previewObjectObtained) {
        // Only events whose key equals this fragment's key are handled, since other previews post
        // on the same path; the container posts this event after a successful load and after a
        // load error, so previewLoaded becomes true in either case.
        if (!previewObjectObtained.downloadingFileKey.equals(downloadingFileKey)) {
            return;
        }
        // setup coach marks for bitmaps
        previewLoaded = true;
        if (filePreviewFragmentController != null) {
            filePreviewFragmentController.contentLoaded();
        }
        // Called here as well as from showing(), because the load can finish while the fragment is
        // already visible.
        showCoachMarks();

        // getActivity() is null if the fragment has been detached by the time the event arrives.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // this will cause onPrepareOptionsMenu() to be called which we
            // need to do at this point to enable and disable related menu items
            // according to current state (eg if Annotations are now disabled, then
            //  we need to disable the Annotations menu item).
            activity.invalidateOptionsMenu();
        }
    }


    private void showCoachMarks() {
        // Setup the coach marks if needed.
        // If the coach marks are already being displayed, then no further action is needed.
        if (coachMarkManager == null && CoachMarkManager.isCoachMarksRequired(getActivity(), getCoachMarkPreferenceKey())) {

            List<Target> targetViews = getCoachMarkTargets();

            // Assigned before the marks are displayed, so any later showCoachMarks call skips this
            // block even while the marks are still on screen.
            coachMarkManager = new CoachMarkManager(this, CoachMarkManager.AddViewLocationEnum.ADD_TO_DECOR);
            // Add the targets to the coach mark container.
            coachMarkManager.addCoachMarkContainerView(true, targetViews, getCoachMarkPreferenceKey());

            // Start the coach marks display.
            coachMarkManager.displayCoachMarks();
        }
    }

    private String getCoachMarkPreferenceKey() {
        // The same key decides whether coach marks are needed and is handed to the container,
        // tying their display to the file preview tutorial setting.
        return InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_DOCS_FILE_PREVIEW_TUTORIAL.getId();
    }

    private List<Target> getCoachMarkTargets() {
        List<Target> targets = new ArrayList<Target>();
        // A single centred hint, with the zoom-in image and its text placed below it.
        targets.add(new CenterTarget(
                getString(R.string.coach_marks_file_preview_center),
                CenterTarget.TextToImagePositioningEnum.BOTTOM,
                R.drawable.coach_mark_zoom_in, 3.0f));
        return targets;
    }
    /**
     * Nothing happens on dismissal; coachMarkManager stays set, so this instance does not show the
     * marks again.
     */
    @Override
    public void onCoachMarksDismissed() {
    }

    @Override
    public Activity getCoachMarkActivity() {
        // Returns null when the fragment is not attached to an activity.
        return getActivity();
    }
}
