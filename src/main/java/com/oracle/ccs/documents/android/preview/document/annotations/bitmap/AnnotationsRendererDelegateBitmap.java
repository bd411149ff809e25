/*
 * Connects the shared annotation logic of AnnotationsRendererDelegate to previews drawn as bitmaps
 * in image views. Each display change is posted as an event through PreviewRequestManager, tagged
 * with downloadingFileKey. Results come back as BitmapRendererCallbackEvents in
 * onBitmapRendererCallbackEvent, which drops events for other keys. onResume registers this
 * delegate with PreviewRequestManager under the key, and onPause unregisters it. Creation mode
 * toggles page swiping on previewPager and records whether a push pin started it. The selected
 * page index from thumbnailsAdapter goes with creation events, and getAnnotationsState packs these
 * values into an AnnotationsState.
 */
package com.oracle.ccs.documents.android.preview.document.annotations.bitmap;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.preview.AbstractPreviewFragmentAnnotations;
import com.oracle.ccs.documents.android.preview.FilePreviewActivityInterface;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationSelectedEvent;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationsRendererDelegate;
import com.oracle.ccs.documents.android.preview.document.bitmap.AnnotationsState;
import com.oracle.ccs.documents.android.preview.document.bitmap.DownloadingFileKey;
import com.oracle.ccs.documents.android.preview.document.bitmap.general.PreviewFragmentBitmap;
import com.oracle.ccs.documents.android.preview.document.bitmap.general.PreviewRequestManager;
import com.oracle.ccs.documents.android.preview.document.bitmap.general.PreviewViewPager;
import com.oracle.ccs.documents.android.util.MimeTypeUtil;
import com.squareup.otto.Subscribe;

import java.util.List;

import oracle.webcenter.sync.data.Annotation;
import oracle.webcenter.sync.data.AnnotationInfoFormat;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import welvatec.common.modules.chat.infos.XChatInfo;

/**
 * Annotations renderer delegate that contains logic common to rendering annotations/push pins on PDF's, Images, etc.,
 * which are displayed in ImageViews.
 */
public final class AnnotationsRendererDelegateBitmap extends AnnotationsRendererDelegate
{
	/**
	 * True between enterCreateAnnotationModeChild and exitCreateAnnotationModeChild; saved by
	 * getAnnotationsState.
	 */
	private boolean inAnnotationCreationMode = false;

	/**
	 * Whether the latest creation mode was started with the push pin; it is set on entering and
	 * not reset on exit, so a saved state keeps the last value.
	 */
	private boolean pushPinButtonClicked = false;

	/**
     * Allows temporarily disabling swiping between pages when in annotation creation mode.
     */
	private PreviewViewPager previewPager;

	/**
	 * Adapter for rendering thumbnails recycler view, used to look up and change the selected page.
	 */
	private PreviewFragmentBitmap.BitmapPreviewThumbnailsAdapter thumbnailsAdapter;

	/**
	 * File key identifying preview being rendered.
	 */
	private DownloadingFileKey downloadingFileKey;

	/**
	 * previewPager and thumbnailsAdapter may be null. Every use below checks for null and falls
	 * back to no swipe control and page index 0, the first page as the page containers number it.
	 */
	public AnnotationsRendererDelegateBitmap(FragmentActivity fragmentActivity,
                                             AbstractPreviewFragmentAnnotations fragment,
                                             PreviewViewPager previewPager,
                                             FilePreviewActivityInterface activity,
                                             PreviewObject previewObject,
                                             DownloadingFileKey downloadingFileKey,
                                             PreviewFragmentBitmap.BitmapPreviewThumbnailsAdapter thumbnailsAdapter,
                                             LinearLayout annotationsOverlayContainer,
                                             BottomSheetBehavior bottomSheetBehavior,
                                             View bottomOfBottomSheetBehaviorView,
                                             boolean supportsCreateAnnotations,
                                             boolean makeAnnotationsHiddenByDefault)
	{
		super(fragmentActivity,
              fragment,
              activity,
              previewObject,
              annotationsOverlayContainer,
              bottomSheetBehavior,
              bottomOfBottomSheetBehaviorView,
              supportsCreateAnnotations,
              makeAnnotationsHiddenByDefault);
		this.previewPager = previewPager;
		this.downloadingFileKey = downloadingFileKey;
		this.thumbnailsAdapter = thumbnailsAdapter;
	}

	@Override
	public RecyclerView.Adapter getThumbnailAdapter()
	{
		return thumbnailsAdapter;
	}

	@Override
	public AnnotationInfoFormat getAnnotationInfoFormatExpectedByRenderer()
	{
		return AnnotationInfoFormat.BITMAP;
	}

    /**
     * Chooses the format for new annotations. Docs items that are files go by the MIME type from
     * the name: an image type other than WebP gives OIT, and anything else, including a null MIME
     * type, gives BITMAP. Other items go by the extension, where a match gives BITMAP and no match
     * gives OIT.
     */
    public AnnotationInfoFormat getAnnotationInfoFormatForCreatingAnnotations()
    {
        if (previewObject.isDocsItemTypeFile())
        {
		    String mimeType = MimeTypeUtil.getMimeTypeFromFileName(this.previewObject.getName());
			if (StringUtils.startsWith(mimeType, "image") && !previewObject.isWebpFile()){
				return AnnotationInfoFormat.OIT;
			}
			else {
				return AnnotationInfoFormat.BITMAP;
			}
		    }
        else //File extension based check.
        {
            // A name with no extension gives an empty string and a null name gives null; both
            // leave indexOfAny at -1 and so give OIT.
            String fileExtension = StringUtils.lowerCase(FilenameUtils.getExtension(this.previewObject.getName()));

            // indexOfAny looks for any listed string inside the extension, not for an exact match:
            // "JPG" becomes "jpg" and returns 0, so BITMAP, while "pdf" returns -1, so OIT; "tiff"
            // also matches on "tif".
            int result = StringUtils.indexOfAny(fileExtension, new String[]{"png", "jpeg", "jpg", "jp2", "gif", "tiff", "tif", "psd", "bmp", "webp"});

            if (result > -1)
               return AnnotationInfoFormat.BITMAP;
            else
               return AnnotationInfoFormat.OIT;
        }
    }

	@Override
	public void onResume()
	{
		super.onResume();
		// Registers under this preview's file key; onPause unregisters it again, so the two calls
		// must stay paired.
		PreviewRequestManager.instance().register(downloadingFileKey, this);
	}

	public void onPause()
	{
		PreviewRequestManager.instance().unregister(this);
	}

	@Override
	protected void hideAnnotations()
	{
		// Only posts an event for this file key; no view is changed directly here.
		PreviewRequestManager.instance().post(new HideBitmapAnnotationsEvent(downloadingFileKey));
	}

	@Override
	protected void setupForEnteringAnnotationsMode()
	{
		//do nothing, no setup needed
	}

	@Override
	protected void renderAllAnnotationsChild(boolean exitCreateMode)
	{
		// Leaving creation mode posts a plain show event; otherwise a refresh carries the current
		// mode, selected annotation, users and loading dialog.
		if (exitCreateMode)
		{
			PreviewRequestManager.instance().post(new ShowBitmapAnnotationsEvent(downloadingFileKey));
		}
		else
		{
			PreviewRequestManager.instance().post(new RefreshDisplayedAnnotationsEvent(downloadingFileKey,
                                                                                       annotationRenderingMode,
                                                                                       currentlySelectedAnnotation,
                                                                                       selectedAnnotationUsers,
                                                                                       loadingAnnotationAlertDialog));
		}
	}

	@Override
	protected void moveToPageAnnotationIsOn(Annotation annotation)
	{
		if (thumbnailsAdapter != null){
			// Annotation page numbers start at 1 and the adapter's pages at 0, so page 3 becomes
			// index 2.
			thumbnailsAdapter.changePage(annotation.getPageNumber() - 1);
		}
	}

	@Override
	protected void annotationStepperNavigationChild(List<Annotation> sortedAnnotations,
                                                    Annotation annotation,
                                                    int index)
	{
		// The page changes only when nothing is selected yet or the next annotation is on another
		// page than the selected one, so stepping within one page keeps the current page.
		if ((currentlySelectedAnnotation == null) || (currentlySelectedAnnotation.getPageNumber() != annotation.getPageNumber()))
		{
			log("Next annotation is on a different page, moving to that page");
			moveToPageAnnotationIsOn(annotation);
		}

		selectOrUnselectAnnotation(annotation);
		updateAnnotationsStepperButtonsState(sortedAnnotations.size(), index);
	}

	@Override
	protected void selectOrUnselectAnnotationChild(Annotation annotationToRender, boolean unselectingAnnotation)
	{
		// The refresh names annotationToRender as the selected annotation, not the
		// currentlySelectedAnnotation field.
		PreviewRequestManager.instance().post(new RefreshDisplayedAnnotationsEvent(downloadingFileKey,
                                                                                   annotationRenderingMode,
                                                                                   annotationToRender,
                                                                                   selectedAnnotationUsers,
                                                                                   loadingAnnotationAlertDialog));
	}

	@Override
	protected void teardownForExitingAnnotationsMode()
	{
		//do nothing
	}

	@Override
	protected void updateThumbnailAdapter()
	{
		//allow the thumbnail recycler view adapter to notify its listeners that the dataset has changed
		if (thumbnailsAdapter != null){
			thumbnailsAdapter.notifyDataSetChanged();
		}
	}

	protected void showAnnotationText(ImageView imageView, XChatInfo chatInfo, AnnotationView annotationView)
	{
		// Either shows a popup anchored to the annotation view, or announces the selection on the
		// app event bus and resets the in-progress annotation actions.
		boolean displayInPopupWindow = displayAnnotationInPopup();

		if (displayInPopupWindow)
		{
			showChatPopupWindow(imageView, chatInfo, annotationView);
		}
		else
		{
			//post event announcing the selected annotation
			BusProvider.eventBus().post(new AnnotationSelectedEvent(previewObject, chatInfo));
			resetProcessingAnnotationActions();
		}
	}

	private void showChatPopupWindow(ImageView imageView, XChatInfo chatInfo, AnnotationView annotationView)
	{
		// initPopupWindow runs before the position is worked out, because the final offset reads
		// mPopupWindow's width.
		initPopupWindow(chatInfo);

		int[] imageViewCoords = new int[2];
		imageView.getLocationOnScreen(imageViewCoords);

		float annotationViewX = annotationView.getX();
		float annotationViewY = annotationView.getY();

		// The annotation view's position is taken as relative to the image view and rounded to
		// whole pixels; the image view's screen position is added below.
		int left = Math.round(annotationViewX);
		int top = Math.round(annotationViewY);

		int annotationViewWidth = annotationView.getWidth();
		int annotationViewHeight = annotationView.getHeight();

		int xOffsetWithinAnnotationView;
		int yOffsetWithinAnnotationView;

		if (annotationView instanceof PushPinAnnotationView)
		{
			//center horizontally
			xOffsetWithinAnnotationView = left + annotationViewWidth / 2;

			//point to the bottom of the push pin
			yOffsetWithinAnnotationView = top + annotationViewHeight;
		}
		else
		{
			// The rectangle view includes its pointer. Example: left 100, width 80, pointerWidth
			// 20 give a rectangle width of 70 and x = 100 + 10 + 35 = 145; top 50, height 60,
			// pointerHeight 20 give height 40 and y = 50 + 20 + 20 = 90.
			int widthOfRectangleWithoutPointer = annotationViewWidth - annotationView.pointerWidth / 2;

			int heightOfRectangleWithoutPointer = annotationViewHeight - annotationView.pointerHeight;

			//center horizontally
			xOffsetWithinAnnotationView = left + annotationView.pointerWidth / 2 + widthOfRectangleWithoutPointer / 2;

			//center vertically
			yOffsetWithinAnnotationView = top + annotationView.pointerHeight + heightOfRectangleWithoutPointer / 2;
		}

		// Adding the image view's on-screen position turns the offsets into screen coordinates.
		final int onScreenXOffsetToPointToCenterVertically = xOffsetWithinAnnotationView + imageViewCoords[0];
		final int onScreenYOffsetToPointToSpecifiedOffset = yOffsetWithinAnnotationView + imageViewCoords[1];

		//center (horizontally only) the popup window over the position the image was selected
		showAnnotationsPopupWindow(imageView,
				Gravity.START | Gravity.TOP,
				onScreenXOffsetToPointToCenterVertically - mPopupWindow.getWidth() / 2,
				onScreenYOffsetToPointToSpecifiedOffset);
	}

	@Override
	protected void enterCreateAnnotationModeChild(boolean drawingAnnotation, boolean startedWithPushPin)
	{
		// Swiping is turned off so the page cannot change while an annotation is being created;
		// exitCreateAnnotationModeChild turns it back on.
		inAnnotationCreationMode  = true;
		if (previewPager != null) {
			previewPager.setAllowSwipeToChangePages(false);
		}

		pushPinButtonClicked = startedWithPushPin;

		// Defaults to page index 0 when there is no thumbnails adapter. The same default is used
		// when cancelling, exiting and saving state.
		int pageIndex = 0;
		if (thumbnailsAdapter != null) {
			pageIndex = thumbnailsAdapter.getSelectedPageIndex();
		}
		PreviewRequestManager.instance().post(new EnterCreateBitmapAnnotationModeEvent(downloadingFileKey, pageIndex, startedWithPushPin));
	}

	@Override
	protected void cancelNewlyDrawnAnnotation()
	{
		int pageIndex = 0;
		if (thumbnailsAdapter != null) {
			pageIndex = thumbnailsAdapter.getSelectedPageIndex();
		}
		// The cancel targets the page currently selected, which stays fixed in creation mode
		// because swiping is off.
		PreviewRequestManager.instance().post(new CancelDrawnAnnotationEvent(downloadingFileKey, pageIndex));
	}

	@Override
	protected void exitCreateAnnotationModeChild()
	{
		// Cleared before the exit event is posted, so a state saved afterwards no longer reports
		// creation mode.
		inAnnotationCreationMode = false;

		if (previewPager != null) {
			previewPager.setAllowSwipeToChangePages(true);
		}

		int pageIndex = 0;
		if (thumbnailsAdapter != null) {
			pageIndex = thumbnailsAdapter.getSelectedPageIndex();
		}

		PreviewRequestManager.instance().post(new ExitCreateBitmapAnnotationModeEvent(downloadingFileKey, pageIndex));
	}

	public AnnotationsState getAnnotationsState()
	{
		AnnotationsState savedState;

		// Returns null until annotations have been retrieved, so callers must handle a missing
		// state.
		if (retrievedAnnotations != null)
		{
			int pageIndex = 0;
			if (thumbnailsAdapter != null){
				pageIndex = thumbnailsAdapter.getSelectedPageIndex();
			}

			savedState = new AnnotationsState(retrievedAnnotations,
					annotationRenderingMode,
					selectedAnnotationUsers,
					currentlySelectedAnnotation,
					pageIndex,
					inAnnotationCreationMode,
					pushPinButtonClicked,
					isInAnnotationsMode());
		}
		else
		{
			savedState = null;
		}

		return savedState;
	}

	/**
	 * Handler for events posted during rendering of a preview. Event will be ignored if not for this preview.
	 *
	 * @param event {@link BitmapRendererCallbackEvent}, may be for this or another active preview.
	 */
	@Subscribe
	public void onBitmapRendererCallbackEvent(BitmapRendererCallbackEvent event)
	{
		//events can be posted for multiple previews simultaneously, check event applies to this one
		if (!event.downloadingFileKey.equals(downloadingFileKey))
		{
			return;
		}

		switch(event.eventType){
			case ANNOTATION_TAPPED:
				// While processingAnnotationTapped is set, further taps are dropped; this handler
				// sets it and does not clear it.
				if (processingAnnotationTapped){
					break;
				}
				processingAnnotationTapped = true;
				selectOrUnselectAnnotation(event.annotation);
				updateAnnotationsStepperButtonsState();
				break;
			case NEW_ANNOTATION_DRAWN:
				showNewAnnotationPostUI(event.imageView, 0, event.pageNumber, event.annotationInfo);
				break;
			case DISPLAY_ANNOTATION_DETAILS:
				// A removed chat post goes to handleAnnotationPostRemoved and is never shown, and
				// the selected chat info stays unchanged.
				if (event.chatInfo.Removed){
					handleAnnotationPostRemoved(event.chatInfo);
					break;
				}
				currentlySelectedAnnotationChatInfo = event.chatInfo;
				showAnnotationText(event.imageView, event.chatInfo, event.annotationView);
				break;
			case REFRESH_NAVIGATION_BUTTONS_STATE:
				updateAnnotationsStepperButtonsState();
		}
	}
}
