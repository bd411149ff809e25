/*
 * Shows one page of a previewed document as a bitmap and, when enabled, overlays its annotations
 * and lets the user draw new ones. createInstance packs the page index, file key and annotation
 * settings into the arguments bundle, and onCreate reads them back. onCreateView wires the image,
 * spinner, error and annotation views, then restores any saved annotation state. Between onResume
 * and onPause the fragment is registered with PreviewRequestManager, which delivers the page image
 * through onImageLoaded or onImageLoadError. Bus events are ignored unless their file key, and for
 * drawing events their page index, match this fragment. Annotation views are built by whichever
 * comes second of image load and annotation retrieval, and only while annotations are displayed;
 * starting create mode and applying a pending refresh also wait until the image view reports its
 * measurements.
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
import oracle.webcenter.sync.data.PreviewPageInfo;
import oracle.webcenter.sync.data.User;

import org.apache.commons.lang3.StringUtils;

import welvatec.common.modules.chat.infos.XChatInfo;

public class PreviewPageFragment extends AbstractBusFragment implements PreviewImageLoadTarget
{
   private static final Logger LOGGER = LogUtil.getLogger(PreviewPageFragment.class);

   private static final String INTENT_EXTRA_PAGE = "PAGE";

   private static final String INTENT_EXTRA_DOWNLOADING_PREVIEW_KEY = "DOWNLOADING_FILE_KEY";
   private static final String INTENT_EXTRA_ANNOTATIONS_ENABLED_KEY = "INTENT_EXTRA_ANNOTATIONS_ENABLED";
   private static final String INTENT_EXTRA_ANNOTATIONS_STATE_KEY = "INTENT_EXTRA_ANNOTATIONS_STATE";
   private static final String INTENT_EXTRA_ANNOTATION_INFO_CREATE_FORMAT_KEY = "INTENT_EXTRA_ANNOTATION_INFO_CREATE_FORMAT_KEY";

   /**
    * Zero-based index of this page; getPageNumber adds one for display and for comparison with
    * annotation page numbers.
    */
   private int pageIndex;
   /**
    * Page index the pager had when annotation state was saved; -1 after a first annotation load,
    * so it then matches no page from zero up and create mode is not resumed.
    */
   private int pagersCurrentPageIndex;
   /**
    * Key of the file and revision this page belongs to; used to filter bus events and preview
    * requests.
    */
   private DownloadingFileKey downloadingFileKey;
   private AnnotationInfoFormat annotationInfoFormatForCreatingAnns;

   private ProgressBar progressBar = null;
   private PreviewImageView previewImageView = null;
   /**
    * The loaded page image, kept so onDestroyView can recycle it; while null, onRequestUpdated
    * keeps asking for the page.
    */
   private Bitmap bitmap = null;
   private BoilerplateView boilerplateView;
   private BoilerplateView.SimpleBoilerplateViewData boilerplateData;

   private boolean annotationsEnabled;
   private boolean annotationViewsCreated = false;
   private List<Annotation> thisPagesAnnotations;
   private Annotation selectedAnnotation;
   private ArrayList<User> selectedAnnotationUsers;
   /**
    * Set once any annotation list has been applied; onImageLoaded needs it before building
    * annotation views.
    */
   private boolean initialAnnotationsLoaded;
   private AnnotationViewsContainer annotationViewsContainer;
   private AnnotationRenderingMode annotationRenderingMode;
   private AnnotationView currentlySelectedAnnotationView = null;
   private AnnotationEditView annotationEditView;
   /**
    * Computed by goIntoCreateModeIfRequired and consumed by the measured watcher, which starts
    * drawing once the image size is known.
    */
   private boolean createModeRequired = false;
   /**
    * Set by the measured watcher; until then a refresh event is stored rather than applied.
    */
   private boolean previewImageReadyForAnnotations = false;
   private boolean annotationsDisplayed;
   /**
    * Refresh waiting for the image view to be measured; cleared once applied.
    */
   private RefreshDisplayedAnnotationsEvent refreshDisplayedAnnotationsEvent = null;
   private boolean pushPinButtonClicked;

   private AnnotationsState annotationsState;
   private View.OnClickListener annotationClickListener = null;
   /**
    * Chat id requested for the selected annotation, used to pick this page's reply out of all chat
    * results on the bus.
    */
   private String selectedAnnotationsChatId;

   /**
    * Values go into the arguments bundle rather than fields, so a fragment re-created by the
    * system gets them back in onCreate; the file key, state and format must therefore be
    * Serializable.
    */
   public static PreviewPageFragment createInstance(int pageIndex, DownloadingFileKey downloadingFileKey, boolean annotationsEnabled,
      AnnotationsState annotationsState, AnnotationInfoFormat annotationInfoFormatForCreatingAnns)
   {
      PreviewPageFragment f = new PreviewPageFragment();


      Bundle b = new Bundle();
      b.putInt(INTENT_EXTRA_PAGE, pageIndex);
      b.putSerializable(INTENT_EXTRA_DOWNLOADING_PREVIEW_KEY, downloadingFileKey);

      b.putBoolean(INTENT_EXTRA_ANNOTATIONS_ENABLED_KEY, annotationsEnabled);
      b.putSerializable(INTENT_EXTRA_ANNOTATIONS_STATE_KEY, annotationsState);
      b.putSerializable(INTENT_EXTRA_ANNOTATION_INFO_CREATE_FORMAT_KEY, annotationInfoFormatForCreatingAnns);

      f.setArguments(b);
      return f;
   }

   @Override
   public void onAttach(final Activity activity)
   {
      super.onAttach(activity);
      LOGGER.log(Level.FINE, "PAGER FRAGMENT PreviewPageFragment : onAttach");
   }

   @Override
   public void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      LOGGER.log(Level.FINE, "PAGER FRAGMENT PreviewPageFragment : onCreate");
      scopedBus.register(this);

      Bundle b = getArguments();
      pageIndex = b.getInt(INTENT_EXTRA_PAGE);
      downloadingFileKey = (DownloadingFileKey)b.getSerializable(INTENT_EXTRA_DOWNLOADING_PREVIEW_KEY);

      annotationsEnabled = b.getBoolean(INTENT_EXTRA_ANNOTATIONS_ENABLED_KEY);

      // State, format and click listener exist only when annotations are enabled; otherwise they
      // stay null and no annotation views are looked up in onCreateView.
      if(annotationsEnabled)
      {
         // Built here, before onCreateView, because that method hands the listener to the
         // annotation container.
         initAnnotationClickListener();

         annotationsState = (AnnotationsState)b.getSerializable(INTENT_EXTRA_ANNOTATIONS_STATE_KEY);
         annotationInfoFormatForCreatingAnns = (AnnotationInfoFormat)b.getSerializable(INTENT_EXTRA_ANNOTATION_INFO_CREATE_FORMAT_KEY);
      }
   }


   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      LOGGER.log(Level.FINE, "PAGER FRAGMENT PreviewPageFragment : onCreateView");
      final ViewGroup rootView = (ViewGroup) inflater.inflate(
              R.layout.file_preview_fragment_bitmap_page, container, false);

      previewImageView = (PreviewImageView) rootView.findViewById(R.id.document_preview_image);
      previewImageView.setContentDescription(getString(R.string.screen_reader_preview_page_number, getPageNumber()));
      progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
      boilerplateView = (BoilerplateView) rootView.findViewById(android.R.id.empty);
      boilerplateData = new BoilerplateView.SimpleBoilerplateViewData();
      boilerplateView.setData(boilerplateData);

      if(annotationsEnabled)
      {
         annotationViewsContainer = (AnnotationViewsContainer) rootView.findViewById(R.id.preview_annotations_container);
         // The annotation container follows the image's zoom and pan through this matrix listener;
         // the measured watcher later triggers deferred create mode or refresh.
         previewImageView.setMatrixChangeListener(annotationViewsContainer);
         previewImageView.setMeasuredWatcher(new PreviewImageViewMeasuredWatcher());

         annotationViewsContainer.setAnnotationClickListener(annotationClickListener);

         // The list is null before annotations are first retrieved; after the view is re-created
         // it is the list from the last retrieval.
         annotationViewsContainer.setAnnotations(thisPagesAnnotations);

         annotationEditView = (AnnotationEditView)rootView.findViewById(R.id.preview_annotation_editor);
         annotationEditView.setAnnotationInfoFormatForCreatingAnns(annotationInfoFormatForCreatingAnns);


         // Restores the selection, rendering mode and pager position saved with the state, then
         // replays the saved annotations; with no bitmap yet, building the views is left to
         // onImageLoaded.
         if (this.annotationsState != null)
         {
            this.annotationsDisplayed = this.annotationsState.annotationsDisplayed;
            this.annotationRenderingMode = this.annotationsState.annotationRenderingMode;
            this.selectedAnnotation = this.annotationsState.currentlySelectedAnnotation;
            this.selectedAnnotationUsers = this.annotationsState.selectedAnnotationUsers;
            this.pushPinButtonClicked = this.annotationsState.pushPinButtonClicked;
            this.pagersCurrentPageIndex = this.annotationsState.currentPageIndex;

            onAnnotationsRetrievedInternal(this.annotationsState.retrievedAnnotations);
         }
      }


      // The spinner stays until onImageLoaded or an error path hides it.
      progressBar.setVisibility(View.VISIBLE);

      return rootView;
   }


   @Override
   public void onResume()
   {
      super.onResume();
      LOGGER.log(Level.FINE, "PAGER FRAGMENT PreviewPageFragment : onResume");
      // Page images are delivered only while resumed; onPause unregisters so a paused page stops
      // receiving loads.
      PreviewRequestManager.instance().register(downloadingFileKey, this);
   }


   @Override
   public void onPause()
   {
      super.onPause();
      PreviewRequestManager.instance().unregister(this);
   }

   @Override
   public void onDestroyView()
   {
      super.onDestroyView();
      // The drawable is cleared before recycling so the view never draws a recycled bitmap;
      // nulling the field makes onRequestUpdated request the page again after the view is
      // re-created.
      if( bitmap != null )
      {
         previewImageView.setImageDrawable(null);
         bitmap.recycle();
         bitmap = null;
         Log.i("Preview", "bitmap recycled for pageIndex " + pageIndex);
      }
   }

   public int getPageNumber()
   {
      return pageIndex + 1;
   }



   @Override
   protected boolean isActionVisible( ActionButton actionButton )
   {
      // Of all action buttons, only search is shown for this page.
      switch( actionButton )
      {
         case SEARCH:
            return true;

         default:
            return false;
      }
   }


   @Subscribe
   public void onPreviewSelectPage(PreviewFragmentBitmap.PreviewSelectPageEvent e)
   {
      // Matches on file id and revision; StringUtils.equals treats two null revisions as equal. A
      // match resets zoom to its minimum.
      if( !e.fileResourceId.equals( downloadingFileKey.fileResourceId )
            || !StringUtils.equals( e.revisionId, downloadingFileKey.revisionId ))
      {
         return;
      }

      if( previewImageView != null )
      {
         previewImageView.zoomOutMin();
         previewImageView.requestLayout();
      }
   }


   @Subscribe
   public void onItemsRetrievedError(ItemsRetrievedErrorEvent e)
   {
      // Only the resource id is compared, so a retrieval error for any revision of this file is
      // shown on this page.
      if( !e.resourceId.equals( downloadingFileKey.fileResourceId ))
      {
         return;
      }

      displayPreviewError(PreviewRequestHandlerImpl.toPreviewError(e.failure.cause));
   }


   @Subscribe
   public void onRequestUpdated( PreviewRequestEvent e )
   {
      //Ignore requests that aren't for this page's file
      if( !e.previewRequest.previewObject.getDownloadingFileKey().equals(downloadingFileKey) )
      {
         return;
      }

      LOGGER.log(Level.FINE, "PAGER FRAGMENT PreviewPageFragment : onRequestUpdatedm, status = " + e.previewRequest.getStatus());

      // Once a bitmap is held, further request updates are ignored.
      if( bitmap == null )
      {
         // A cached page is requested whatever the request status is.
         if( e.previewRequest.hasCachedPagePreview( pageIndex ))
         {
            PreviewRequestManager.instance().requestPage( downloadingFileKey, pageIndex, this );
         }
         else
         {
            PreviewRequestHandler.Status status = e.previewRequest.getStatus();
            // A status other than Error, Running or Finished does nothing; the page waits for the
            // next update event.
            if (status == PreviewRequestHandler.Status.Error)
            {
               PreviewRequestHandler.PreviewError error = e.previewRequest.getError();

               displayPreviewError( error );
            }
            else if (status == PreviewRequestHandler.Status.Running || status == PreviewRequestHandler.Status.Finished)
            {
               //The data is expected to include this page, so go ahead and ask for it.
               PreviewRequestManager.instance().requestPage(downloadingFileKey, pageIndex, this);
            }
         }
      }
   }

   /**
    * Starts from a generic creation-error message and a no-connection image and overrides per
    * error; for example NetworkDown changes only the message, DocumentPreviewError changes only
    * the image, and an unlisted error keeps the generic message with the error image. The chosen
    * message is wrapped in the boilerplate error format.
    */
   private void displayPreviewError( PreviewRequestHandler.PreviewError error )
   {
      progressBar.setVisibility(View.GONE);

      int errorMsgId = R.string.document_preview_creation_error;
      int errorImg = R.drawable.boilerplate_no_connection;
      switch(error)
      {
         case Unauthorized:
            errorMsgId = R.string.error_unauthorized;
            errorImg = R.drawable.boilerplate_error;
            break;
         case NetworkDown:
            errorMsgId = R.string.no_connection_no_internet;
            break;
         case ServerUnreachable:
            errorMsgId = R.string.document_preview_page_server_error;
            break;
         case FileInfected:
            errorMsgId = R.string.notification_infected_file_text;
            errorImg = R.drawable.boilerplate_error;
            break;
         case AccessDenied:
         case FileNotFound:
            errorMsgId = R.string.document_preview_access_error;
            errorImg = R.drawable.boilerplate_error;
            break;
         case PreviewNotAvailable:
            errorMsgId = R.string.document_preview_not_available_error;
            errorImg = R.drawable.watermark_noimage;
            break;
         case PreviewTimedOut:
            errorMsgId = R.string.document_preview_not_available_timeout;
            errorImg = R.drawable.watermark_noimage;
            break;
         case PreviewNotSupported:
            errorMsgId = R.string.document_preview_not_supported_type_size_error;
            errorImg = R.drawable.watermark_noimage;
            break;
         case DocumentPreviewError:
            errorImg = R.drawable.watermark_noimage;
            break;
         case ItemTrashed:
            errorMsgId = R.string.error_resource_in_trash;
            errorImg = R.drawable.boilerplate_error;
            break;
         case BillingLimit:
            errorMsgId = R.string.billing_general_over_limit;
            errorImg = R.drawable.boilerplate_error;
            break;
         case ImageNotAvailable:
            errorMsgId = R.string.document_preview_page_error;
            errorImg = R.drawable.watermark_noimage;
            break;
         default:
            errorImg = R.drawable.boilerplate_error;
            break;
      }

      boilerplateView.setVisibility( View.VISIBLE );
      boilerplateData.setBoilerplateContent(errorImg,
              getString( R.string.document_preview_boilerplate_error, getString( errorMsgId )) );
   }

   /**
    * Hides spinner and error view and keeps the bitmap so it can be recycled; the page info and
    * progressive flag are not used.
    */
   @Override
   public void onImageLoaded( PreviewPageInfo pageInfo, boolean progressive, Bitmap bitmap )
   {
      progressBar.setVisibility(View.GONE);
      boilerplateView.setVisibility(View.GONE);

      previewImageView.setVisibility(View.VISIBLE);

      previewImageView.setImageBitmap(bitmap);

      this.bitmap = bitmap;

      // The coach-mark event is posted only while the fragment is attached to an activity.
      if (getActivity() != null)
      {
         //Post a message on the bus that the coach marks should be updated
         PreviewFragmentBitmap.PreviewCoachMarkingEvent coachEvent = new PreviewFragmentBitmap.PreviewCoachMarkingEvent( downloadingFileKey, pageIndex );
         PreviewRequestManager.instance().post( coachEvent );
      }

      // Annotation views are built here only if annotations already arrived; otherwise
      // onAnnotationsRetrievedInternal builds them when they do.
      if(initialAnnotationsLoaded && annotationsDisplayed)
      {
         initAnnotationsViews();
      }
   }

   @Override
   public void onImageLoadError( PreviewPageInfo pageInfo, boolean progressive, PreviewRequestHandler.PreviewError error )
   {
      progressBar.setVisibility(View.GONE);
      displayPreviewError( error );
   }

   private void initAnnotationClickListener()
   {
      // The tapped view is remembered because onChatRetrieved later passes it in the details
      // event.
      annotationClickListener = new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            currentlySelectedAnnotationView = (AnnotationView)v;
            Annotation annotation = currentlySelectedAnnotationView.getAnnotation();


            BitmapRendererCallbackEvent bitmapRendererCallbackEvent = BitmapRendererCallbackEvent.createAnnotationTappedEvent(downloadingFileKey, annotation);
            PreviewRequestManager.instance().post(bitmapRendererCallbackEvent);
         }
      };
   }

   @Subscribe
   public void onAnnotationsRetrievedBeforeDelegateCreated(RetrievedAnnotations retrievedAnnotations)
   {
      // Annotations for another file or revision are ignored, with null revisions treated as
      // equal.
      if( !retrievedAnnotations.getFileResourceId().equals( downloadingFileKey.fileResourceId )
         || !StringUtils.equals( retrievedAnnotations.getRevisionId(), downloadingFileKey.revisionId ))
      {
         return;
      }

      // On a later retrieval the current mode and selection are kept; on the first one they are
      // reset to normal mode with nothing selected.
      if(initialAnnotationsLoaded)
      {
         onAnnotationsRetrievedInternal(retrievedAnnotations);
      }
      else
      {
         this.annotationRenderingMode = AnnotationRenderingMode.NORMAL;
         this.selectedAnnotation = null;
         this.selectedAnnotationUsers = null;
         this.pushPinButtonClicked = false;
         this.pagersCurrentPageIndex = -1;

         onAnnotationsRetrievedInternal(retrievedAnnotations);
      }
   }

   /**
    * Needs the annotation container and editor, which onCreateView looks up only when annotations
    * are enabled.
    */
   private void onAnnotationsRetrievedInternal(RetrievedAnnotations retrievedAnnotations)
   {

      initialAnnotationsLoaded = true;
      // May be null when the page has no entry; the count check below guards the accessibility
      // text.
      thisPagesAnnotations = retrievedAnnotations.getAnnotationsForPage(pageIndex);

      //We have a list of all annotations for this page
      //annotationViewsContainer holds a view for each, at their own coord
      annotationViewsContainer.setAnnotations(thisPagesAnnotations);

      annotationEditView.setPageSize(retrievedAnnotations.getPageInfo(pageIndex));

      if( thisPagesAnnotations != null && thisPagesAnnotations.size() > 0)
      {
         previewImageView.setContentDescription(getString(R.string.screen_reader_preview_page_number_and_annotations, getPageNumber(), thisPagesAnnotations.size()));
      }

      // Views are deferred until both a bitmap and the display flag are present; onImageLoaded or
      // the show event builds them later.
      if( bitmap == null || !annotationsDisplayed )
      {
         return;
      }

      initAnnotationsViews();
   }

   private void initAnnotationsViews()
   {
      // Views must exist before visibility and selection are applied; create mode is only flagged
      // here and started by the measured watcher.
      createAnnotationViews();
      showHideAnnotations();
      selectAnnotationIfRequired();
      goIntoCreateModeIfRequired();
   }

   private void createAnnotationViews()
   {
      // The container returns the view for the selected annotation, which becomes the view passed
      // on when its chat arrives.
      currentlySelectedAnnotationView = annotationViewsContainer.populateAnnotationViews(annotationRenderingMode, selectedAnnotation, selectedAnnotationUsers);
      annotationViewsCreated = true;
   }

   private void showHideAnnotations()
   {
      annotationViewsContainer.setVisibility(annotationsDisplayed ? View.VISIBLE : View.GONE);
   }

   private void selectAnnotationIfRequired()
   {
      // Runs only in single-selection mode for an annotation on this page; annotation page numbers
      // are one-based, so pageIndex 2 matches an annotation on page 3.
      if( annotationRenderingMode != AnnotationRenderingMode.ONE_SELECTED
         || selectedAnnotation == null
         || selectedAnnotation.getPageNumber() != getPageNumber() ) //Only do this on the matching page
      {
         return;
      }


      selectedAnnotationsChatId = selectedAnnotation.getMessageID();
      // The chat arrives later as an XChatInfo on the bus and is handled by onChatRetrieved.
      GetAnnotationChatTask.execute( selectedAnnotationsChatId );
   }

   private void goIntoCreateModeIfRequired()
   {
      boolean pageMatches = this.pageIndex == this.pagersCurrentPageIndex;
      boolean notAlreadyAnnotating = !this.annotationEditView.isInAnnotatingMode();
      boolean annotationIsNotYetCreated = (this.annotationRenderingMode == AnnotationRenderingMode.ANNOTATION_BEING_CREATED);

      // Create mode resumes only on the page the pager showed, after annotations loaded, when the
      // editor is idle and an annotation was mid-creation.
      this.createModeRequired = (pageMatches && this.initialAnnotationsLoaded
               && notAlreadyAnnotating && annotationIsNotYetCreated);
   }

   @Subscribe
   public void onShowBitmapAnnotationsEvent(ShowBitmapAnnotationsEvent e)
   {
      if(!e.downloadingFileKey.equals(downloadingFileKey))
      {
         return;
      }

      // The first show builds the views if retrieval left them unbuilt; afterwards navigation
      // buttons are told to refresh.
      annotationsDisplayed = true;
      if(!annotationViewsCreated)
      {
         createAnnotationViews();
      }
      showHideAnnotations();

      BitmapRendererCallbackEvent bitmapRendererCallbackEvent = BitmapRendererCallbackEvent.createRefreshNavigationButtonsStateEvent(downloadingFileKey);
      PreviewRequestManager.instance().post(bitmapRendererCallbackEvent);
   }

   @Subscribe
   public void onHideBitmapAnnotationsEvent(HideBitmapAnnotationsEvent e)
   {
      if(!e.downloadingFileKey.equals(downloadingFileKey))
      {
         return;
      }

      annotationsDisplayed = false;
      showHideAnnotations();
   }

   @Subscribe
   public void onRefreshAnnotationsEvent(RefreshDisplayedAnnotationsEvent refreshDisplayedAnnotationsEvent)
   {
      if(!refreshDisplayedAnnotationsEvent.downloadingFileKey.equals(downloadingFileKey))
      {
         return;
      }


      // State is copied at once, and the event is kept so the measured watcher can apply it if the
      // image is not ready yet.
      selectedAnnotation = refreshDisplayedAnnotationsEvent.currentlySelectedAnnotation;
      annotationRenderingMode = refreshDisplayedAnnotationsEvent.annotationRenderingMode;
      selectedAnnotationUsers = refreshDisplayedAnnotationsEvent.selectedAnnotationUsers;

      this.refreshDisplayedAnnotationsEvent = refreshDisplayedAnnotationsEvent;

      if (this.previewImageReadyForAnnotations)
      {
         refreshAnnotationsAndCloseLoadingDialog();
      }
   }

   /**
    * Hides the loading dialog if it is showing, then drops the pending event so the watcher does
    * not apply it again.
    */
   private void refreshAnnotationsAndCloseLoadingDialog()
   {
      refreshAnnotationsContainerView();

      if (refreshDisplayedAnnotationsEvent.loadingAnnotationAlertDialog != null
         && refreshDisplayedAnnotationsEvent.loadingAnnotationAlertDialog.isShowing())
      {
         refreshDisplayedAnnotationsEvent.loadingAnnotationAlertDialog.hide();
      }

      refreshDisplayedAnnotationsEvent = null;
   }

   /**
    * Rebuilds views and reselects but leaves container visibility unchanged.
    */
   private void refreshAnnotationsContainerView()
   {
      createAnnotationViews();
      selectAnnotationIfRequired();
   }

   @Subscribe
   public void onChatRetrieved(XChatInfo chatInfo)
   {
      // Every page fragment sees each chat reply, so it is accepted only when a view is selected
      // here and the reply's id equals the chat this fragment requested.
      if(chatInfo == null
         //Consider adding page index to the tasks so multiple on-screen windows don't issue this.
         || currentlySelectedAnnotationView == null
         || !StringUtils.equals(selectedAnnotationsChatId, chatInfo.ID.toString()))
      {
         return;
      }

      BitmapRendererCallbackEvent bitmapRendererCallbackEvent = BitmapRendererCallbackEvent.createDisplayAnnotationDetailsEvent(downloadingFileKey,
              previewImageView, chatInfo, currentlySelectedAnnotationView);
      PreviewRequestManager.instance().post(bitmapRendererCallbackEvent);
   }

   @Subscribe
   public void onEnterCreateBitmapAnnotationModeEvent(EnterCreateBitmapAnnotationModeEvent e)
   {
      if(!e.downloadingFileKey.equals(downloadingFileKey))
      {
         return;
      }

      // Only the page named in the event starts drawing.
      if(this.pageIndex != e.pageIndex)
      {
         return;
      }

      this.pushPinButtonClicked = e.pushPinButtonClicked;
      startAbilityToDrawAnnotation();
   }

   private void startAbilityToDrawAnnotation()
   {
      // The matrix maps image-view coordinates into annotation coordinates; when drawing
      // completes, a new-annotation event carries the one-based page number.
      annotationEditView.startAnnotating(pushPinButtonClicked, annotationViewsContainer.getImageViewToAnnotationMatrix(),
         new AnnotationEditView.EditorListener()
      {
         @Override
         public void onEditingComplete(AnnotationInfo annotationInfo)
         {
            BitmapRendererCallbackEvent newAnnotationDrawnEvent = BitmapRendererCallbackEvent.createNewAnnotationDrawnEvent(downloadingFileKey,
               previewImageView, getPageNumber(), annotationInfo);
            PreviewRequestManager.instance().post(newAnnotationDrawnEvent);
         }
      });
   }

   @Subscribe
   public void onExitCreateBitmapAnnotationModeEvent(ExitCreateBitmapAnnotationModeEvent e)
   {
      if(!e.downloadingFileKey.equals(downloadingFileKey))
      {
         return;
      }

      // Exit applies only to the page named in the event, as entering create mode does.
      if(this.pageIndex != e.pageIndex)
      {
         return;
      }

      stopAbilityToDrawnAnnotation();
   }

   private void stopAbilityToDrawnAnnotation()
   {
      annotationEditView.endAnnotating();
   }

   @Subscribe
   public void onCancelDrawnAnnotationEvent(CancelDrawnAnnotationEvent e)
   {
      if(!e.downloadingFileKey.equals(downloadingFileKey))
      {
         return;
      }

      if(this.pageIndex != e.pageIndex)
      {
         return;
      }

      // Ending and restarting gives a fresh editor with the same push-pin setting, discarding what
      // was drawn.
      stopAbilityToDrawnAnnotation();
      startAbilityToDrawAnnotation();
   }


   /**
    * On each measurement callback create mode takes precedence; if both are pending, only create
    * mode starts and the refresh waits for the next refresh event. The watcher is removed after
    * either acts and stays installed if neither was pending.
    */
   private class PreviewImageViewMeasuredWatcher implements PreviewImageView.PreviewImageViewMeasuredWatcher
   {
      @Override
      public void imageViewMeasurementsKnown()
      {
         previewImageReadyForAnnotations = true;
         if(createModeRequired)
         {
            startAbilityToDrawAnnotation();
            previewImageView.setMeasuredWatcher(null);
            createModeRequired = false;
         }
         else if (refreshDisplayedAnnotationsEvent != null)
         {
            refreshAnnotationsAndCloseLoadingDialog();
            previewImageView.setMeasuredWatcher(null);
         }
      }
   }
}
