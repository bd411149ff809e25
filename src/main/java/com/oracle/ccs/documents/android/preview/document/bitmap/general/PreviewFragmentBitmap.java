/*
 * Shows a multi-page document as page images in a view pager, with a thumbnail strip below, and
 * both are fed by the shared PreviewRequestManager. newInstance packs the arguments, and onCreate
 * reads the file key and any initial preview status. onViewCreated builds the pager, its adapter
 * and the annotations delegate. onResume registers the fragment, pager adapter and thumbnail
 * adapter with the manager and starts generation, and onPause unregisters them. Progress arrives
 * as PreviewRequestEvent posts, which update the page count, thumbnail bar and banners, while a
 * PreviewCoachMarkingEvent for the first page can trigger the zoom coach mark. Swiping posts a
 * PreviewSelectPageEvent and updates the thumbnails, and tapping a thumbnail calls gotoPage.
 */
package com.oracle.ccs.documents.android.preview.document.bitmap.general;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.oracle.ccs.documents.android.coachmark.CenterTarget;
import com.oracle.ccs.documents.android.coachmark.CoachMarkManager;
import com.oracle.ccs.documents.android.coachmark.CoachMarkSupportCallback;
import com.oracle.ccs.documents.android.coachmark.Target;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.preview.AbstractFilePreviewActivity;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.ccs.documents.android.preview.document.AbstractPreviewFragmentMultipageDocument;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationsRendererDelegate;
import com.oracle.ccs.documents.android.preview.document.annotations.bitmap.AnnotationsRendererDelegateBitmap;
import com.oracle.ccs.documents.android.preview.document.bitmap.BitmapPreviewUtils;
import com.oracle.ccs.documents.android.preview.document.bitmap.DownloadingFileKey;
import com.oracle.ccs.documents.android.preview.document.bitmap.PreviewCoachMarkingEvent;
import com.oracle.ccs.documents.android.preview.document.bitmap.PreviewImageLoadTarget;
import com.oracle.ccs.documents.android.util.MimeTypeUtil;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.application.preferences.InternalPreference;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.PreviewStatus;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * This class contains the implementation for multi-page preview.
 *
 * Downloads the page images and displays them in a view pager.
 * In addition, renders thumbnails in a thumbnail list, and allows
 * the user to select a thumbnail to view.
 */
public class PreviewFragmentBitmap extends AbstractPreviewFragmentMultipageDocument implements CoachMarkSupportCallback{

    private static final Logger LOGGER = LogUtil.getLogger(PreviewFragmentBitmap.class);
    private static final ApplicationPreferencesCache s_applicationPreferencesCache = ApplicationPreferencesCache.instanceOf();

    /**
     * Prefix added to every message written by log, so bitmap preview lines can be told apart in
     * the shared log.
     */
    private static String LOG_PREFIX = "[bitmap preview] ";

    /**
     * Extensions are matched exactly and case-sensitively by previewerSupportsAnnotations, so
     * "PDF" would not match; the CaasItem check passes a null extension, which can never match.
     */
    private static final List<String> BITMAP_ANNOTATIONS_EXTENSIONS = Arrays.asList("pdf");

    protected PreviewViewPager previewPager;
    protected PreviewViewPagerAdapter previewPagerAdapter;
    private BitmapPreviewThumbnailsAdapter thumbnailsAdapter;

    /**
     * Set in onCreate only when a non-null status was passed in, and cleared by the first
     * onResume, so later resumes regenerate without the initial status.
     */
    private boolean handleInitialPreviewStatus = false;
    private PreviewStatus initialBitmapPreviewStatus;

    /**
     * Identifies the previewed file and revision; the fragment and the thumbnail adapter compare
     * each event's key against it and ignore events for other files.
     */
    private DownloadingFileKey downloadingFileKey;

    /**
     * Stays null until coach marks have been shown, and showCoachMarks checks for null so that
     * they are not shown twice by this fragment.
     */
    private CoachMarkManager coachMarkManager;

    public static PreviewFragmentBitmap newInstance(PreviewObject previewObject, RequestContext requestContext,
                                                    boolean invokedFromDamBrowser, CollectionFolder damBrowserParent, long chatId, String conversationId,
                                                    boolean chatAnnotationPreview, boolean isInAnnotationsMode, PreviewStatus bitmapPreviewStatus, boolean displayingBottomToolbar){

        // The bitmap status is only stored when non-null, so onCreate's containsKey check also
        // tells it whether an initial status exists.
        PreviewFragmentBitmap previewFragmentBitmap = new PreviewFragmentBitmap();
        Bundle args = new Bundle();
        args.putSerializable("oracle.wcc.intent.extra.EXTRA_PREVIEW_OBJECT", previewObject);
        args.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
        args.putBoolean("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM", invokedFromDamBrowser);
        args.putSerializable("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM_COLLECTION", damBrowserParent);
        args.putLong("osn.intent.chat.id", chatId);
        args.putString("osn.intent.conversation.id", conversationId);
        args.putBoolean("osn.intent.chat.annotation", chatAnnotationPreview);
        args.putBoolean("EXTRA_IS_IN_ANNOTATIONS_MODE", isInAnnotationsMode);
        args.putBoolean("EXTRA_DISPLAYING_BOTTOM_TOOLBAR", displayingBottomToolbar);
        if (bitmapPreviewStatus != null) {
            args.putSerializable("oracle.wcc.intent.extra.EXTRA_PREVIEW_BITMAP_PREVIEW_STATUS", bitmapPreviewStatus);
        }
        previewFragmentBitmap.setArguments(args);

        return previewFragmentBitmap;
    }

    private static boolean isVerboseLog() {
        // Read on every log call, so a change to the preference affects the next message without
        // restarting the preview.
        return s_applicationPreferencesCache.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_BITMAP_PREVIEW);
    }

    static void log(String logString){
        // Concatenation happens at the call site even when verbose logging is off; only the output
        // is suppressed.
        if (isVerboseLog()) {
            LOGGER.info(LOG_PREFIX + logString);
        }
    }

    @Override
    public boolean previewerSupportsAnnotationsOnFile(File fileNode) {
        // Both the file name and its real extension are used, so PDF files and images both
        // qualify.
        return previewerSupportsAnnotations(fileNode.getName(), fileNode.getExtension());
    }

    @Override
    public boolean previewerSupportsAnnotationsOnFile(CaasItem fileNode) {
        // No extension is available for a CaasItem here, so only an image MIME type derived from
        // the name enables annotations.
        return previewerSupportsAnnotations(fileNode.getName(), null);
    }

    // Our bitmap previewer supports annotations on images and specific document extensions
    private boolean previewerSupportsAnnotations(String fileName, String fileExtension) {
        // Example: if the MIME lookup for "scan.png" starts with "image", this returns true; for
        // "report.pdf", the MIME check fails, but the extension "pdf" is in the list, so it is
        // also true.
        return (StringUtils.startsWith(MimeTypeUtil.getMimeTypeFromFileName(fileName), "image")) ||
                (BITMAP_ANNOTATIONS_EXTENSIONS.contains(fileExtension));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        log("PreviewFragmentBitmap : onCreate");

        // The key is read once and then handed to the pager adapter, the thumbnail adapter and the
        // annotations delegate, so all of them follow the same request.
        downloadingFileKey = previewObject.getDownloadingFileKey();

        Bundle arguments = getArguments();
        //update the initial bitmap preview status.
        if (arguments.containsKey("oracle.wcc.intent.extra.EXTRA_PREVIEW_BITMAP_PREVIEW_STATUS")) {
            initialBitmapPreviewStatus = (PreviewStatus) arguments.getSerializable("oracle.wcc.intent.extra.EXTRA_PREVIEW_BITMAP_PREVIEW_STATUS");
            if (initialBitmapPreviewStatus != null){
                handleInitialPreviewStatus = true;
            }
        }

        log("PreviewFragmentBitmap : Preview is for file " + previewObject.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("PreviewFragmentBitmap : onCreateView");
        // Registers for the options menu so that invalidateOptionsMenu in onPreviewObtained
        // rebuilds it once a page is loaded.
        setHasOptionsMenu(true);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.file_preview_fragment_bitmap, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        log("PreviewFragmentBitmap : onViewCreated");

        initThumbnailBar(view);
        previewPager = (PreviewViewPager)view.findViewById(R.id.document_preview_view);
        previewPager.init(false);
        // createAnnotationsRendererDelegate passes the current previewPager and thumbnailsAdapter
        // into the delegate, so both must already be set when the delegate is created.
        createAndSetupAnnotationsObjects(view);


        // Set up the ViewPager with the sections adapter.
        previewPagerAdapter = new PreviewViewPagerAdapter(this, downloadingFileKey, (AnnotationsRendererDelegateBitmap)annotationsRendererDelegate);
        // The adapter built above casts annotationsRendererDelegate to the bitmap type, which
        // holds for the delegate returned by createAnnotationsRendererDelegate.
        previewPager.setAdapter(previewPagerAdapter);
        previewPager.setOnPageChangeListener(onPageChangeListener);
        // Opens at the inherited currentPageIndex rather than at page 0, so a recreated view
        // returns to the page that was selected.
        previewPager.setCurrentItem(currentPageIndex);
    }

    @Override
    protected AnnotationsRendererDelegate createAnnotationsRendererDelegate() {
        return new AnnotationsRendererDelegateBitmap(getActivity(), this, previewPager, previewActivityInterface, previewObject, downloadingFileKey, thumbnailsAdapter, previewBannersContainer, mBottomSheetBehavior, thumbnailBarTab, filePreviewFragmentController.isDisplayPropertiesInPreview(), filePreviewFragmentController.isBottomToolbarUsed());
    }


    @Override
    protected void setThumbnailAdapterOnThumbnailList() {
        // The host activity must be an AbstractFilePreviewActivity, or this cast throws.
        thumbnailsAdapter = new BitmapPreviewThumbnailsAdapter((AbstractFilePreviewActivity)getActivity(), downloadingFileKey);
        thumbnailsListView.setAdapter(thumbnailsAdapter);
    }

    @Override
    public void showing() {
        super.showing();
        // Coach marks need a loaded page; if the fragment becomes visible earlier,
        // onPreviewObtained shows them when the first page arrives.
        if (previewLoaded) {
            showCoachMarks();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        log("PreviewFragmentBitmap : onResume");
        // Registration comes before generatePreview so that events posted while generation starts
        // reach this fragment and both adapters.
        PreviewRequestManager.instance().register(downloadingFileKey, this, previewPagerAdapter, thumbnailsAdapter);
        if (handleInitialPreviewStatus) {
            // The status passed at creation is used only for the first generation request, after
            // which the flag is cleared.
            PreviewRequestManager.instance().generatePreview(previewObject, requestContext, initialBitmapPreviewStatus);
            handleInitialPreviewStatus = false;
        }
        else {
            PreviewRequestManager.instance().generatePreview(previewObject, requestContext);
        }
        if(previewActivityInterface != null) {
            previewActivityInterface.registerForHUDEvents(this);
        }
        if(annotationsRendererDelegate != null){
            annotationsRendererDelegate.onResume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Only listeners are removed here; generation keeps running while paused and is stopped
        // only in onDestroy.
        PreviewRequestManager.instance().unregister(this, previewPagerAdapter, thumbnailsAdapter);
        if(previewActivityInterface != null) {
            previewActivityInterface.unregisterForHUDEvents(this);
        }
        if(annotationsRendererDelegate != null){
            ((AnnotationsRendererDelegateBitmap) annotationsRendererDelegate).onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops rendering for this file once the fragment is gone for good.
        PreviewRequestManager.instance().stopGeneratingPreview(downloadingFileKey);
    }

    @Subscribe
    public void onRequestUpdated(PreviewRequestEvent event) {
        // Events for other files are dropped before any UI is touched.
        if (!event.previewRequest.previewObject.getDownloadingFileKey().equals(downloadingFileKey)) {
            return;
        }
        log("PreviewFragmentBitmap : onRequestUpdated, status = " + event.previewRequest.getStatus());

        if (filePreviewFragmentController != null) {
            //Let the controller know that preview content loading has finished, so fragment can be refreshed.
            filePreviewFragmentController.contentLoaded();
        }

        // Error, Finished and Stopped all mean that no more pages will arrive, so the page count
        // shown is final.
        boolean renderingFinished = event.previewRequest.getStatus() == PreviewRequestHandler.Status.Error ||
                event.previewRequest.getStatus() == PreviewRequestHandler.Status.Finished ||
                event.previewRequest.getStatus() == PreviewRequestHandler.Status.Stopped;

        // At least one page is always counted; for example, a count of 0 early in rendering
        // becomes 1, which keeps the thumbnail list hidden.
        int newTotalNumberOfPages = Math.max(1, event.previewRequest.getCurrentPageCount());
        // Work runs only when the count changes; for example, going from 1 to 5 pages updates the
        // count view, shows the page picker, adds it to the HUD items and refreshes the banner and
        // accessibility navigation.
        if (newTotalNumberOfPages != totalNumberOfPages) {
            totalNumberOfPages = newTotalNumberOfPages;
            updateThumbnailBarPageCountView(renderingFinished);
            if (totalNumberOfPages > 1) {
                thumbnailPagePickerLayout.setVisibility(View.VISIBLE);
                if (previewActivityInterface != null) {
                    previewActivityInterface.addItemToHUDItems(new AbstractFilePreviewActivity.HUDControllerItem(thumbnailPagePickerLayout, false));
                }
            }
            updateWarningBanner();
            updateThumbnailBarTabAccessibilityNavigation(thumbnailsAdapter);
        }
        // Runs even when the count did not change, so the count view is switched to its final
        // state when rendering ends.
        if (renderingFinished) {
            updateThumbnailBarPageCountView(true);
        }
        //Display the thumbnail bar tab if we have more than 1 page to show.
        thumbnailsListView.setVisibility(newTotalNumberOfPages < 2 ? View.GONE : View.VISIBLE);
    }

    @Subscribe
    public void onPreviewObtained(PreviewCoachMarkingEvent event) {

        // previewLoaded is set for any such event, which lets showing() display the coach marks
        // later if the fragment is hidden now.
        previewLoaded = true;
        // Show the coach marks if the preview exists and this fragment is the active one.
        if (filePreviewFragmentController.isFragmentVisible() && event.pageIndex == 0 && event.downloadingFileKey.equals(downloadingFileKey)) {
            showCoachMarks();
            // getActivity can be null while the fragment is detached, so the menu refresh is
            // guarded.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        }
    }

    @Override
    protected void setThumbnailAdapterSelectedPage(int page){
        thumbnailsAdapter.setSelectedPageIndex(page);
    }

    @Override
    public void gotoPage(int pageIdx) {
        // updateThumbnailViewsOnPageChange moves currentPageIndex first, so when the pager then
        // fires onPageSelected for the same index, the listener returns early instead of updating
        // the thumbnails twice.
        updateThumbnailViewsOnPageChange(pageIdx);
        previewPager.setCurrentItem(currentPageIndex);
    }

    @Override
    public RecyclerView.Adapter getThumbnailAdapter() {
        return thumbnailsAdapter;
    }

    private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {

            // Posted for every selection, even a repeat of the current page, so each page
            // container of this file can reset its zoom.
            PreviewRequestManager.instance().post(new PreviewSelectPageEvent(position, previewObject.getResourceId(), previewObject.getRevisionId(), requestContext));

            if (position == currentPageIndex){
                //The current page was already updated, so no need to update again.
                return;
            }

            updateThumbnailViewsOnPageChange(position);
        }
    };

    private void showCoachMarks() {
        // Coach marks are shown only if this fragment has not built a manager yet and
        // CoachMarkManager still reports them as required for the preference key.
        if (coachMarkManager == null &&
                CoachMarkManager.isCoachMarksRequired(getActivity(),getCoachMarkPreferenceKey())) {

            List<Target> coachMarkTargets = getCoachMarkTargets();

            // The coach mark views are added to the activity's decor view so that they cover the
            // whole screen.
            coachMarkManager = new CoachMarkManager(this, CoachMarkManager.AddViewLocationEnum.ADD_TO_DECOR);
            coachMarkManager.addCoachMarkContainerView(true, coachMarkTargets, getCoachMarkPreferenceKey());
            coachMarkManager.displayCoachMarks();
        }
    }

    /**
     * The preference key is a unique string used to store the coachmark reference so that we
     * can keep track of whether or not it has been displayed.
     */
    private String getCoachMarkPreferenceKey() {
        return InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_DOCS_FILE_PREVIEW_TUTORIAL.getId();
    }


    private List<Target> getCoachMarkTargets() {
        List<Target> result = new ArrayList<>();

        result.add(new CenterTarget(getString(R.string.coach_marks_file_preview_center),
                CenterTarget.TextToImagePositioningEnum.BOTTOM, R.drawable.coach_mark_zoom_in, 3.0F));

        return result;
    }

    @Override
    public Activity getCoachMarkActivity() {
        return getActivity();
    }

    @Override
    public boolean isMultiPagePreview() {
        // This previewer always reports itself as multi-page, even for single-page files.
        return true;
    }

    @Override
    public void onCoachMarksDismissed() {}

    /**
     * Lists one thumbnail per rendered page, but only once there are at least two. It grows as
     * PreviewRequestEvent reports more thumbnails, and it tracks the selected page so that its
     * item is shown as activated.
     */
    public final class BitmapPreviewThumbnailsAdapter extends RecyclerView.Adapter<BitmapPreviewThumbnailsAdapter.ViewHolder> {

        public final class ViewHolder extends RecyclerView.ViewHolder
                implements PreviewImageLoadTarget, View.OnClickListener {

            /**
             * -1 means not yet bound, so the first onBind always takes the reset branch.
             */
            private int pageIndex = -1;
            private final ImageView previewThumbnailView;
            private final TextView pageNumber;
            private boolean accessibilityEnabled = false;

            ViewHolder(View itemView) {
                super(itemView);
                previewThumbnailView = (ImageView)itemView.findViewById(R.id.preview_thumbnail);
                previewThumbnailView.setOnClickListener(this);
                pageNumber = (TextView)itemView.findViewById(R.id.page_number);
                // Checked once per holder; talkback navigation is set up only when the host is a
                // preview activity and accessibility is on.
                accessibilityEnabled = activity instanceof AbstractFilePreviewActivity && ((AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled();
            }

            public void onBind(int newPageIndex) {
                // The placeholder, page label and description are reset only when the holder is
                // rebound to a different page, which avoids flicker when the same page is rebound.
                if (pageIndex != newPageIndex) {
                    pageIndex = newPageIndex;

                    Resources resources = previewThumbnailView.getResources();

                    previewThumbnailView.setImageResource(R.drawable.ic_ico_camera_off);
                    previewThumbnailView.setColorFilter(getActivity().getResources().getColor(R.color.icon_tint_grey));
                    // The page label is 1-based: page index 0 shows "1".
                    pageNumber.setText(Integer.toString(pageIndex + 1));

                    String contentDescription = resources.getString(R.string.screen_reader_thumbnail_page_number, pageIndex + 1);
                    previewThumbnailView.setContentDescription(contentDescription);

                    //If using a talkback mode, go up from the thumbnail bar to the document preview image.
                    if (accessibilityEnabled){
                        previewThumbnailView.setNextFocusUpId(R.id.document_preview_view);
                    }
                }

                //As the thumbnails are being displayed, new previews could be generated (requestUpdated will be called), but PreviewImageLoadTarget would not be notified.
                //Request the thumbnail again even if the page index did not change.
                if (pageIndex == newPageIndex && displayThumbnailPreviews) {
                    PreviewRequestManager.instance().requestThumbnail(downloadingFileKey, newPageIndex, this);
                }

                // Marks the selected page's thumbnail as activated; setSelectedPageIndex triggers
                // the rebinds that update this.
                itemView.setActivated(newPageIndex == selectedPageIndex);
            }

            @Override
            public void onImageLoaded(Bitmap bitmap) {
                // Removes the grey tint applied to the placeholder, so the real thumbnail shows in
                // its own colours.
                previewThumbnailView.clearColorFilter();
                previewThumbnailView.setImageBitmap(bitmap);
                previewThumbnailView.invalidate();
            }

            @Override
            public void onImageLoadError(BitmapPreviewUtils.PreviewError previewError) {
            }

            @Override
            public void onClick(View v) {
                // Tapping a thumbnail moves the pager through the fragment's gotoPage.
                gotoPage(pageIndex);
            }
        }

        private final FragmentActivity activity;
        private DownloadingFileKey downloadingFileKey;
        private int pageCount = 0;

        public BitmapPreviewThumbnailsAdapter(FragmentActivity activity, DownloadingFileKey downloadingFileKey) {
            this.activity = activity;
            this.downloadingFileKey = downloadingFileKey;
        }

        @Subscribe
        public void onRequestUpdated(PreviewRequestEvent event) {
            if (!event.previewRequest.previewObject.getDownloadingFileKey().equals(downloadingFileKey)) {
                return;
            }

            int oldCount = getItemCount();
            // Negative counts are clamped to 0.
            pageCount = Math.max(0, event.previewRequest.getCurrentThumbnailCount());
            // Only growth triggers a full refresh; for example, going from 1 to 2 thumbnails
            // changes the item count from 0 to 2 and notifies, while an unchanged or smaller count
            // leaves the list as bound.
            if (getItemCount() > oldCount) {
                notifyDataSetChanged();
            }
        }

        public void changePage(int pageIdx) {
            gotoPage(pageIdx);
        }

        private int selectedPageIndex = 0;

        public void setSelectedPageIndex(int newSelectedPageIndex) {
            // Both the old and new positions are rebound, so only those two items update their
            // activated state.
            if (selectedPageIndex != newSelectedPageIndex) {
                int oldIndex = selectedPageIndex;
                selectedPageIndex = newSelectedPageIndex;
                notifyItemChanged(oldIndex);
                notifyItemChanged(newSelectedPageIndex);
            }
        }

        public int getSelectedPageIndex() {
            return selectedPageIndex;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View thumbnailView = inflater.inflate(R.layout.file_preview_fragment_bitmap_thumbnail, parent, false);
            return new ViewHolder(thumbnailView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.onBind(position);
        }

        /**
         * A pageCount of 0 or 1 yields no items, so a one-page document shows no thumbnails.
         */
        @Override
        public int getItemCount() {
            //If there's only 1 page to display, don't show the thumbnail bar.
            return (pageCount < 2 ? 0 : pageCount);
        }
    }

    /**
     * Posted by the pager listener and received by each page container, which matches it on
     * fileResourceId and revisionId.
     */
    public final static class PreviewSelectPageEvent {
        public final int selectedPage;
        public final ResourceId fileResourceId;
        public final String revisionId;
        public final RequestContext requestContext;

        public PreviewSelectPageEvent(int selectedPage, ResourceId fileResourceId, String revisionId, RequestContext requestContext) {
            this.selectedPage = selectedPage;
            this.fileResourceId = fileResourceId;
            this.revisionId = revisionId;
            this.requestContext = requestContext;
        }
    }
}
