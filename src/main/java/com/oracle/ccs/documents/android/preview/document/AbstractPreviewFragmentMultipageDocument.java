/*
 * Adds page tracking, a page-count warning banner and a bottom-sheet thumbnail bar to document
 * previews that span several pages. Subclasses supply the thumbnail adapter, page navigation and
 * the multipage test. initThumbnailBar wires the sheet, its tab and a horizontal thumbnail list.
 * Page changes go through updateThumbnailViewsOnPageChange, which refreshes the tab text, the
 * adapter selection and the scroll position. currentPageIndex survives recreation through the
 * saved instance state and is restored by calling gotoPage. The banner is raised or hidden from
 * showing, hiding and updateWarningBanner, according to the fragment's visibility.
 */
package com.oracle.ccs.documents.android.preview.document;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.preview.document.html.PreviewFragmentHTML5;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Logger;

public abstract class AbstractPreviewFragmentMultipageDocument extends AbstractPreviewFragmentDocument
{
    private static final Logger LOGGER = LogUtil.getLogger(AbstractPreviewFragmentMultipageDocument.class);
    /**
     * Page count at which the warning banner is raised; the check is greater-or-equal, so exactly
     * 100 pages already counts.
     */
    private static final int MAX_NUMBER_OF_PAGES_FOR_PREVIEW = 100;
    private static final String CURRENT_PAGE = "current_page";

    public static final int GET_PREVIEW_STATUS_TIMEOUT = 30;

    protected BottomSheetBehavior mBottomSheetBehavior;
    protected View thumbnailPagePickerLayout = null;
    protected TextView thumbnailBarTab;
    protected RecyclerView thumbnailsListView = null;
    /**
     * Zero-based; the tab text adds one when it shows the page number.
     */
    protected int currentPageIndex;
    /**
     * Only ever set to true in updateWarningBanner, so once the limit has been reached the banner
     * is shown again on every later showing call.
     */
    private boolean displayingPageCountWarningBanner = false;
    protected int totalNumberOfPages = 0;
    /**
     * Starts false so thumbnails are not drawn until the sheet first expands; initThumbnailBar
     * also reads it to choose the starting sheet state.
     */
    protected boolean displayThumbnailPreviews = false;

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_PAGE, currentPageIndex);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Restore document state
        if ((savedInstanceState != null) &&
            savedInstanceState.containsKey(CURRENT_PAGE))
        {
            // Negative saved values are clamped to 0 before gotoPage, e.g. -1 becomes max(-1, 0) =
            // 0.
            int currentPage = savedInstanceState.getInt(CURRENT_PAGE, -1);
            currentPage = Math.max(currentPage, 0);
            gotoPage(currentPage);
        }
    }

    protected void initThumbnailBar(final View fragmentView)
    {
        // Single-page previews skip all of this, leaving the sheet behavior, tab and list null;
        // updateThumbnailBarPageCountView checks the tab for null for that reason.
        if (isMultiPagePreview())
        {
            // setup the thumbnail page picker
            thumbnailPagePickerLayout = fragmentView.findViewById(R.id.thumbnail_picker_layout);
            thumbnailBarTab = (TextView) fragmentView.findViewById(R.id.thumbnail_picker_tab);
            mBottomSheetBehavior = BottomSheetBehavior.from(thumbnailPagePickerLayout);

            // The starting sheet state follows displayThumbnailPreviews, so a preview that is
            // already showing thumbnails opens expanded.
            if (displayThumbnailPreviews)
            {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            else
            {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
            {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState)
                {
                    // For the HTML5 previewer the sheet is re-laid out and redrawn on a later UI
                    // pass after every state change, not during the callback itself.
                    if (AbstractPreviewFragmentMultipageDocument.this instanceof PreviewFragmentHTML5)
                    {
                        bottomSheet.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                bottomSheet.requestLayout();
                                bottomSheet.invalidate();
                            }
                        });
                    }

                    // Focus order is refreshed only in the two settled states; dragging and
                    // settling change nothing here.
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED)
                    {
                        updateThumbnailBarTabAccessibilityNavigation(getThumbnailAdapter());
                    }
                    else if (newState == BottomSheetBehavior.STATE_EXPANDED)// expand
                    {
                        // The first expansion switches thumbnails on and makes the adapter rebind
                        // every item so they can be drawn; later expansions only refresh focus
                        // order.
                        if (!displayThumbnailPreviews)
                        {
                            // Update the UI to show the previews
                            displayThumbnailPreviews = true;
                            getThumbnailAdapter().notifyDataSetChanged();
                        }
                        updateThumbnailBarTabAccessibilityNavigation(getThumbnailAdapter());
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset)
                {
                }
            });

            thumbnailBarTab.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // fix the peek height to the height of the tab
                    mBottomSheetBehavior.setPeekHeight(thumbnailBarTab.getHeight());

                    // Only the two settled states toggle, so a tap while the sheet is dragging or
                    // settling has no effect.
                    int currentState = mBottomSheetBehavior.getState();
                    if (currentState == BottomSheetBehavior.STATE_EXPANDED)
                    {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                    else if (currentState == BottomSheetBehavior.STATE_COLLAPSED)
                    {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            });

            thumbnailsListView = (RecyclerView) fragmentView.findViewById(R.id.thumbnail_picker_list);
            // A fixed size lets the list skip re-measuring itself when the adapter's contents
            // change.
            thumbnailsListView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                                                                        LinearLayoutManager.HORIZONTAL,
                                                                        false);
            thumbnailsListView.setLayoutManager(layoutManager);

            // The subclass attaches its adapter last, after the layout manager is in place.
            setThumbnailAdapterOnThumbnailList();
        }
    }

    @Override
    public void hiding()
    {
        // The banner is hidden only if this fragment raised it.
        if (displayingPageCountWarningBanner)
        {
            previewActivityInterface.hideMaxPagesWarning();
        }
    }

    @Override
    public void showing()
    {
        updateWarningBanner();
    }

    protected void updateWarningBanner()
    {
        // For example, 120 pages sets the flag, while 99 leaves it as it was.
        if (totalNumberOfPages >= MAX_NUMBER_OF_PAGES_FOR_PREVIEW)
        {
            displayingPageCountWarningBanner = true;
        }

        // Banner and tab changes apply only while the fragment is visible; otherwise nothing is
        // shown or hidden.
        if (filePreviewFragmentController.isFragmentVisible())
        {
            if (displayingPageCountWarningBanner)
            {
                // The message chosen depends on whether the item can be downloaded.
                int bannerTextId = previewObject.hasDownloadCapability() ? R.string.document_preview_max_pages :
                                       R.string.document_preview_max_pages_previewer;
                previewActivityInterface.onMaxPagesReached(bannerTextId);
                updateThumbnailBarPageCountView(true);
            }
            else
            {
                previewActivityInterface.hideMaxPagesWarning();
            }
        }
    }

    protected void updateThumbnailBarPageCountView()
    {
        updateThumbnailBarPageCountView(true);
    }

    /**
     * With updateWithCurrentPage true, the current-page string gets currentPageIndex + 1 and the
     * total, so index 4 of 12 gives 5 and 12. With false, the loading string gets only the total.
     */
    protected void updateThumbnailBarPageCountView(boolean updateWithCurrentPage)
    {
        if ((thumbnailBarTab != null) && (filePreviewFragmentController.isFragmentVisible()))
        {
            if (updateWithCurrentPage)
            {
                thumbnailBarTab.setText(getActivity().getString(R.string.previews_loaded_curr_page_total_pages,
                                                                currentPageIndex + 1,
                                                                totalNumberOfPages));
            }
            else
            {
                thumbnailBarTab.setText(getActivity().getString(R.string.previews_loading_with_counts, totalNumberOfPages));
            }
        }
    }

    /**
     * The index is stored first so that the tab text and the adapter selection both read the new
     * page before the list scrolls to it.
     */
    protected void updateThumbnailViewsOnPageChange(int newCurrentPageIndex)
    {
        currentPageIndex = newCurrentPageIndex;
        updateThumbnailBarPageCountView();
        setThumbnailAdapterSelectedPage(currentPageIndex);
        thumbnailsListView.scrollToPosition(currentPageIndex);
    }

    protected void updateThumbnailBarTabAccessibilityNavigation(RecyclerView.Adapter adapter)
    {
        updateThumbnailBarTabAccessibilityNavigation(mBottomSheetBehavior, adapter, thumbnailBarTab,
                                                     annotationsEnabledForFile, isInAnnotationsMode());
    }

    /**
     * Static so it can be called with any sheet, adapter and tab. It sets where keyboard focus
     * moves from the tab in every direction. When the sheet is expanded, focus goes into the
     * thumbnail list. Otherwise it goes to the pushpin tool in annotation mode, then to the
     * annotation-mode action if annotations are enabled, and else to the full-screen action.
     */
    public static void updateThumbnailBarTabAccessibilityNavigation(BottomSheetBehavior bottomSheetBehavior,
                                                             RecyclerView.Adapter adapter,
                                                             View thumbnailBarTab,
                                                             boolean areAnnotationsEnabled, boolean isInAnnotationsMode)
    {
        // With no adapter, or one item or fewer, the tab's focus targets are left untouched.
        if (adapter != null && adapter.getItemCount() > 1)
        {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            {
                thumbnailBarTab.setNextFocusForwardId(R.id.thumbnail_picker_list);
                thumbnailBarTab.setNextFocusLeftId(R.id.thumbnail_picker_list);
                thumbnailBarTab.setNextFocusRightId(R.id.thumbnail_picker_list);
                thumbnailBarTab.setNextFocusDownId(R.id.thumbnail_picker_list);
            }
            else if (isInAnnotationsMode)
            {
                thumbnailBarTab.setNextFocusForwardId(R.id.annotations_bottom_toolbar_create_pushpin_annotation);
                thumbnailBarTab.setNextFocusLeftId(R.id.annotations_bottom_toolbar_create_pushpin_annotation);
                thumbnailBarTab.setNextFocusRightId(R.id.annotations_bottom_toolbar_create_pushpin_annotation);
                thumbnailBarTab.setNextFocusDownId(R.id.annotations_bottom_toolbar_create_pushpin_annotation);
            }
            else if (areAnnotationsEnabled)
            {
                thumbnailBarTab.setNextFocusForwardId(R.id.athena_id_action_annotation_mode);
                thumbnailBarTab.setNextFocusLeftId(R.id.athena_id_action_annotation_mode);
                thumbnailBarTab.setNextFocusRightId(R.id.athena_id_action_annotation_mode);
                thumbnailBarTab.setNextFocusDownId(R.id.athena_id_action_annotation_mode);
            }
            else
            {
                thumbnailBarTab.setNextFocusForwardId(R.id.athena_id_action_enter_full_screen);
                thumbnailBarTab.setNextFocusLeftId(R.id.athena_id_action_enter_full_screen);
                thumbnailBarTab.setNextFocusRightId(R.id.athena_id_action_enter_full_screen);
                thumbnailBarTab.setNextFocusDownId(R.id.athena_id_action_enter_full_screen);
            }
        }
    }

    /**
     * Subclass hooks: the adapter setter runs at the end of initThumbnailBar, gotoPage runs during
     * state restore, isMultiPagePreview gates the whole thumbnail bar, and the selected-page
     * setter runs on each page change.
     */
    protected abstract void setThumbnailAdapterOnThumbnailList();

    public abstract RecyclerView.Adapter getThumbnailAdapter();

    public abstract void gotoPage(int pageIndex);

    protected abstract boolean isMultiPagePreview();

    protected abstract void setThumbnailAdapterSelectedPage(int pageNumber);
}
