/*
 * Shows annotations on an item laid out as a vertical list of field headers inside a ScrollView,
 * with one annotation per field. Annotations from the base class are sorted by a caller-supplied
 * field position map and indexed by field name. Each render pass walks the tagged header views and
 * shows a pin where a field has an annotation and a create icon where it does not. Tapping a pin
 * selects it and fetches its chat with GetAnnotationChatTask; the result comes back over the Otto
 * bus to onChatRetrieved, which shows it in a popup or posts an AnnotationSelectedEvent. Tapping a
 * create icon enters create mode and opens the new-post UI, and closing that UI leaves create mode
 * and re-renders.
 */
package com.oracle.ccs.documents.android.preview.contentitem;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.preview.AbstractPreviewFragmentAnnotations;
import com.oracle.ccs.documents.android.preview.FilePreviewActivityInterface;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationRenderingMode;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationSelectedEvent;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationsRendererDelegate;
import com.oracle.ccs.documents.android.preview.document.annotations.GetAnnotationChatTask;
import com.oracle.ccs.documents.android.preview.document.annotations.RetrievedAnnotations;
import com.oracle.ccs.mobile.android.facade.ChatFacade;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.webcenter.sync.data.Annotation;
import oracle.webcenter.sync.data.AnnotationInfo;
import oracle.webcenter.sync.data.AnnotationInfoContentItem;
import oracle.webcenter.sync.data.AnnotationInfoFormat;
import oracle.webcenter.sync.data.AnnotationType;

import org.apache.commons.lang3.StringUtils;

import welvatec.common.modules.chat.infos.XChatInfo;

/**
 * Registers itself on the event bus in the constructor, so each instance must reach onDestroy to
 * be unregistered, or the bus keeps delivering chats to a dead renderer.
 */
public class AnnotationsRendererDelegateContentItem extends AnnotationsRendererDelegate {
    /**
     * Field name to annotation, rebuilt on every setRetrievedAnnotations; render passes and pin
     * clicks look annotations up here.
     */
    private Map<String, Annotation> annotationsFieldMap = new HashMap<String, Annotation>();
    /**
     * Annotation id to field name, filled only when populateMap runs in normal mode.
     */
    private Map<String, String> annotationIdFieldNameMap = new HashMap<String, String>();
    private ScrollView contentItemScrollView;
    private LinearLayout contentItemContainer;
    /**
     * Field name to display position; stays null until setFieldNamePos is called, and while null
     * getAnnotationsSort returns null.
     */
    private Map<String, Integer> fieldNamePos = null;

    /**
     * Fields are shown as one scrolling list, so there are no pages and moving to an annotation's
     * page does nothing.
     */
    @Override
    protected boolean getItemHasPages() { return false; }

    @Override
    protected void moveToPageAnnotationIsOn(Annotation annotation) {
    }

    /**
     * Returns false so the base class does not sort on arrival; sorting is done here once field
     * positions are known.
     */
    @Override
    public boolean getSortAnnotationsWhenInitiallyObtainedFromServer() {
        return false;
    }

    /**
     * Annotations attach to whole fields only, so push pins, rectangles and filtering are all
     * turned off.
     */
    @Override
    protected boolean supportsPushPinAnnotations() {
        return false;
    }

    @Override
    protected boolean supportsRectangleAnnotations() { return false; }

    @Override
    protected boolean supportsFilteringAnnotations() {
        return false;
    }

    public AnnotationsRendererDelegateContentItem(FragmentActivity activity, AbstractPreviewFragmentAnnotations containerFragment,
                                              FilePreviewActivityInterface filePreviewInterface, PreviewObject previewObject,
                                              LinearLayout annotationsHeader, boolean annotationsVisiblePreviouslySelected,
                                              boolean isRenderingProtectedFile, ScrollView contentItemScrollView) {
        // The two nulls fill base-class slots this renderer does not use; the field container is
        // looked up inside the given scroll view, and header searches start from it.
        super(activity, containerFragment, filePreviewInterface, previewObject, annotationsHeader, null,
                null, annotationsVisiblePreviouslySelected, isRenderingProtectedFile);
        this.contentItemScrollView = contentItemScrollView;
        contentItemContainer = (LinearLayout) contentItemScrollView.findViewById(R.id.content_item_container);

        BusProvider.eventBus().register(this);
    }

    /**
     * Unregisters from the bus before base teardown, matching the registration in the constructor.
     */
    @Override
    public void onDestroy() {
        BusProvider.eventBus().unregister(this);
        super.onDestroy();
    }

    public void setFieldNamePos(Map<String, Integer> fieldNamePos) {
        this.fieldNamePos = fieldNamePos;
        if (retrievedAnnotations != null) {
            // this wasn't done when annotations were obtained, because it would have been done with the default natural ordering
            sortAnnotations();
        }
    }

    /**
     * Sorts in place with the field position comparator and marks the list as sorted; does nothing
     * until annotations have arrived.
     */
    private void sortAnnotations() {
        if (retrievedAnnotations != null) {
            retrievedAnnotations.sortAnnotations(getAnnotationsSort());
            retrievedAnnotationsSorted = true;
        }
    }

    /**
     * Returns null whenever fieldNamePos has not been set.
     */
    @Override
    protected Comparator<Annotation> getAnnotationsSort() {
        if (fieldNamePos != null && fieldNamePos.size() >= 0) {
            final Map<String, Integer> thisFieldNamePos = this.fieldNamePos;
            return new Comparator<Annotation>() {
                @Override
                public int compare(Annotation o1, Annotation o2) {
                    // Both casts assume every annotation carries AnnotationInfoContentItem info;
                    // any other info type throws ClassCastException here. A null field name is a
                    // valid HashMap key, so it just finds no position unless one was mapped.
                    AnnotationInfoContentItem info1 = (AnnotationInfoContentItem)o1.getAnnotationInfo();
                    AnnotationInfoContentItem info2 = (AnnotationInfoContentItem)o2.getAnnotationInfo();
                    String fieldName1 = info1.getFieldName();
                    String fieldName2 = info2.getFieldName();
                    Integer fieldPos1 = thisFieldNamePos.get(fieldName1);
                    Integer fieldPos2 = thisFieldNamePos.get(fieldName2);

                    // Orders by field position, e.g. title=0 and body=2 puts the title annotation
                    // first. Fields with no position sort after positioned fields and keep their
                    // relative order among themselves.
                    if (fieldPos1 != null && fieldPos2 != null) {
                        int pos1 = fieldPos1.intValue();
                        int pos2 = fieldPos2.intValue();
                        if (pos1 > pos2) {
                            return 1;
                        } else if (pos1 < pos2) {
                            return -1;
                        }
                    } else if (fieldPos1 != null) {
                        return -1;
                    } else if (fieldPos2 != null) {
                        return 1;
                    }
                    return 0;
                }
            };
        } else {
            return null;
        }
    }

    /**
     * Sorting happens before the map is built, so if two annotations share a field name the one
     * later in sorted order is the one kept.
     */
    @Override
    protected void setRetrievedAnnotations(RetrievedAnnotations retrievedAnnotations) {
        super.setRetrievedAnnotations(retrievedAnnotations);

        if (fieldNamePos != null) {
            // field positions are already known, so sort the annotations now
            sortAnnotations();
        }

        annotationsFieldMap = new HashMap<String, Annotation>();
        System.out.println("CONTENT ITEMS: setRetrievedAnnotations");
        populateMap(retrievedAnnotations.getAnnotations(), annotationsFieldMap, true);
    }

    /**
     * Maps each annotation with content-item info to its field name, skipping any other info type.
     * A repeated field name overwrites the earlier entry, so one field holds at most one
     * annotation. The id map is cleared and refilled only when isNormalMode is true.
     */
    private void populateMap(List<Annotation> retrievedAnnotations,Map<String,Annotation> annotationFieldMap,boolean isNormalMode) {
        annotationFieldMap.clear();
        if (isNormalMode)
            annotationIdFieldNameMap.clear();
        for (Annotation annotation : retrievedAnnotations) {
            AnnotationInfo annotationInfo = annotation.getAnnotationInfo();
            if (annotationInfo instanceof AnnotationInfoContentItem) {
                AnnotationInfoContentItem annotationInfoContentItem = AnnotationInfoContentItem.class.cast(annotationInfo);
                String fieldName = annotationInfoContentItem.getFieldName();
                annotationFieldMap.put(fieldName,annotation);
                if (isNormalMode)
                    annotationIdFieldNameMap.put(annotation.getAnnotationId(), fieldName);
            }
        }
    }

    private List<View> headers;
    /**
     * Works on the header list captured by the last renderAllAnnotationsChild call.
     */
    @Override
    protected void hideAnnotations() {
        for (View header : headers) {
            hideAnnotationIfPresent(header);
        }
    }

    /**
     * Collects every view with a field_header tag in the container, then for each header shows
     * exactly one of its two icons. For example, with annotations on title and body only, a third
     * header gets the create icon and its pin is hidden.
     */
    @Override
    protected void renderAllAnnotationsChild(boolean isNormalMode) {
        headers = getViewsByTag (contentItemContainer, R.id.field_header);

        for (View header : headers) {
            String fieldName = getFieldNameFromView(header,true);
            ImageView selectedAnnotationPin = (ImageView) header.findViewById(R.id.content_item_header_annotation_pin);
            ImageView selectedCreateAnnotationIcon = (ImageView) header.findViewById(R.id.content_item_header_create_annotation_icon);

            // The header's tag value is the field name used as the key in annotationsFieldMap.
            if (annotationsFieldMap != null && annotationsFieldMap.size() > 0 && annotationsFieldMap.containsKey(fieldName)) {
                Annotation annotation =  annotationsFieldMap.get(fieldName);
                renderSingleAnnotation (annotation, selectedAnnotationPin);
                selectedCreateAnnotationIcon.setVisibility(View.INVISIBLE);
            }
            else {
                renderCreateAnnotationIcon (selectedCreateAnnotationIcon);
                selectedAnnotationPin.setVisibility(View.INVISIBLE);
            }
        }

        // Stepper buttons are refreshed after the pass so they match the current selection.
        updateAnnotationsStepperButtonsState();
    }

    /**
     * Pin of the selected annotation, recorded during rendering; chat popups are anchored to it.
     */
    private View selectedAnnotationPinView = null;
    /**
     * Marks the pin selected when its annotation is the current selection. In create mode every
     * pin is dimmed; with one annotation selected only the other pins are dimmed.
     */
    private void renderSingleAnnotation (Annotation annotation, ImageView selectedAnnotationPin) {
        boolean selected = isAnnotationCurrentlySelected(annotation.getAnnotationId());
        selectedAnnotationPin.setSelected(selected);

        if (selected) {
            selectedAnnotationPinView = selectedAnnotationPin;
        }

        selectedAnnotationPin.setVisibility(View.VISIBLE);

        // if in create annotation mode, dim...
        if (annotationRenderingMode == AnnotationRenderingMode.ANNOTATION_BEING_CREATED ||
                (annotationRenderingMode == AnnotationRenderingMode.ONE_SELECTED && !selected)) {
            // For example, in ONE_SELECTED mode a pin whose annotation is not selected gets alpha
            // 0.33, while the selected one stays at 1.0.
            selectedAnnotationPin.setAlpha( 0.33f );
        }
        else {
            selectedAnnotationPin.setAlpha( 1.0f );
        }

        // Render passes run repeatedly on the same views, so the listener is attached only once.
        if (!selectedAnnotationPin.hasOnClickListeners()) {
            selectedAnnotationPin.setOnClickListener(annotationsClickListener);
        }

        // Scrolling happens only for the selected pin, bringing it into view after selection or
        // stepper navigation.
        if (selected) {
            scrollToView(selectedAnnotationPin);
        }
    }

    /**
     * Create icon the user tapped, recorded so it can be deselected when create mode ends.
     */
    private View selectedCreateAnnotationIcon = null;
    /**
     * The icon's selected flag is set by the create click listener, so it marks the field being
     * annotated. Other create icons are dimmed during creation, and all create icons are dimmed
     * while an annotation is selected. The tapped icon stays at full opacity and is scrolled to.
     */
    private void renderCreateAnnotationIcon (ImageView selectedCreateAnnotationIcon) {
        selectedCreateAnnotationIcon.setVisibility(View.VISIBLE);
        boolean selected = selectedCreateAnnotationIcon.isSelected();
        if (selected) {
            this.selectedCreateAnnotationIcon = selectedCreateAnnotationIcon;
        }

        // if in create annotation mode...
        if (annotationRenderingMode == AnnotationRenderingMode.ANNOTATION_BEING_CREATED && !selected ||
                annotationRenderingMode == AnnotationRenderingMode.ONE_SELECTED) {
            // dim it!
            selectedCreateAnnotationIcon.setAlpha( 0.33f );
        }
        else {
            selectedCreateAnnotationIcon.setAlpha( 1.0f );
        }

        if (!selectedCreateAnnotationIcon.hasOnClickListeners()) {
            selectedCreateAnnotationIcon.setOnClickListener(createAnnotationClickListener);
        }

        if (selected) {
            scrollToView(selectedCreateAnnotationIcon);
        }
    }

    /**
     * Pin taps are ignored while a new annotation is being created. Otherwise the field name is
     * read from the pin's field_annotation tag, and that field's annotation is toggled.
     */
    private View.OnClickListener annotationsClickListener = view -> {
        if (annotationRenderingMode != AnnotationRenderingMode.ANNOTATION_BEING_CREATED) {
            String fieldName = getFieldNameFromView(view,false);
            Annotation annotation = annotationsFieldMap.get(fieldName);
            selectOrUnselectAnnotation(annotation);
            updateAnnotationsStepperButtonsState();
        }
    };

    /**
     * Header views keep the field name under the field_header tag key, and icon views keep it
     * under field_annotation.
     */
    private String getFieldNameFromView (View view, boolean fromHeader) {
        return (String) view.getTag(fromHeader?R.id.field_header: R.id.field_annotation);
    }

    /**
     * The icon is marked selected before entering create mode, so the next time
     * renderCreateAnnotationIcon runs it treats this icon as the active one. The header text is
     * stored after enterCreateAnnotationMode, because that method's reset clears
     * annotationCreationOnHeaderText.
     */
    private View.OnClickListener createAnnotationClickListener = view -> {
        view.setSelected(true);
        enterCreateAnnotationMode();
        // The icon's direct parent is taken as the header; the post UI is shown over it with zero
        // offsets, carrying a new field-level info for this field.
        ViewGroup header =  (ViewGroup)view.getParent();
        TextView fieldHeader = ((TextView)header.findViewById (R.id.content_item_header_text));
        String fieldName = getFieldNameFromView(view,false);
        fieldHeader.setSelected(true);
        annotationCreationOnHeaderText = fieldHeader;
        showNewAnnotationPostUI(header, 0, 0, new AnnotationInfoContentItem(AnnotationType.CONTENT_ITEM_FIELD, fieldName));
        scrollToView(header);
    };

    /**
     * Clears any selection on the pin, then hides both icons so the field shows no annotation UI.
     */
    private void hideAnnotationIfPresent(View field) {
        ImageView selectedAnnotationPin = (ImageView) field.findViewById(R.id.content_item_header_annotation_pin);
        ImageView selectedCreateAnnotationIcon = (ImageView) field.findViewById(R.id.content_item_header_create_annotation_icon);

        if (selectedAnnotationPin.isSelected()) {
            selectedAnnotationPin.setSelected(false);
        }
        selectedAnnotationPin.setVisibility(View.INVISIBLE);
        selectedCreateAnnotationIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * True from entering create mode until it is exited or selection data is reset;
     * onChatRetrieved reads it to pick between the reply UI and plain display.
     */
    boolean creatingAnAnnotation = false;

    @Override
    protected void enterCreateAnnotationModeChild(boolean newAnnotationBeingCreated, boolean pushPinAnnotation) {
        creatingAnAnnotation = true;
    }

    @Override
    protected void cancelNewlyDrawnAnnotation() {
        exitCreateAnnotationMode();
    }

    /**
     * Clears the header and icon highlight first, so the re-render that follows draws every field
     * in its normal state.
     */
    @Override
    protected void exitCreateAnnotationModeChild() {
        creatingAnAnnotation = false;
        resetCreatingAnnotationHeader();
        renderAllAnnotations(false);
    }

    private void resetCreatingAnnotationHeader() {
        if (annotationCreationOnHeaderText != null) {
            annotationCreationOnHeaderText.setSelected(false);
            annotationCreationOnHeaderText = null;
        }
        if (selectedCreateAnnotationIcon != null) {
            selectedCreateAnnotationIcon.setSelected(false);
            selectedCreateAnnotationIcon = null;
        }
    }

    private TextView annotationCreationOnHeaderText = null;

    /**
     * The index and list size come from the base stepper, so the button state is computed from the
     * stepped position rather than the current selection.
     */
    @Override
    protected void annotationStepperNavigationChild(List<Annotation> annotations, Annotation annotation, int annotationIndex) {
        selectOrUnselectAnnotation(annotation);
        updateAnnotationsStepperButtonsState(annotations.size(), annotationIndex);
    }

    /**
     * The order matters: resetting selection data sets creatingAnAnnotation to false, and
     * enterCreateAnnotationModeChild then sets it back to true. The mode is set before rendering
     * so every icon is dimmed for creation. Always returns true.
     */
    private boolean enterCreateAnnotationMode() {
        resetSelectedAnnotationData();
        annotationRenderingMode = AnnotationRenderingMode.ANNOTATION_BEING_CREATED;

        updateAnnotationsStepperButtonsState();
        enterCreateAnnotationModeChild(false, false);
        renderAllAnnotations(false);

        return true;
    }

    /**
     * Headers are redrawn for the new selection first. The chat is fetched by message id only when
     * it is not already loaded, and the result arrives later through onChatRetrieved.
     */
    @Override
    protected void selectOrUnselectAnnotationChild(Annotation newlySelectedAnnotation, boolean selectAlreadyLoadedAnnotation) {
        // re-render the field headers for the current selection
        renderAllAnnotationsChild(false);
        if (!selectAlreadyLoadedAnnotation) {
            GetAnnotationChatTask.execute(newlySelectedAnnotation.getMessageID());
        }
    }

    /**
     * getLocalVisibleRect overwrites scrollBounds with the view's visible part and returns false
     * only when no part is visible, so a partly visible view is not scrolled.
     */
    private void scrollToView (final View view) {
        view.requestFocus();

        final Rect scrollBounds = new Rect();
        contentItemScrollView.getHitRect(scrollBounds);
        if (!view.getLocalVisibleRect(scrollBounds)) {
            // The scroll is posted to run 500 ms later, so the view positions are read when it
            // runs rather than now.
            contentItemScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The target offset is the view's top minus the scroll view's top, both
                    // measured from the root. For example, tops of 1200 and 200 scroll to y 1000.
                    int top = getRelativeTop(view) - getRelativeTop (contentItemScrollView);
                    contentItemScrollView.smoothScrollTo(0, top);
                }
            }, 500);
        }
    }

    /**
     * Adds getTop up the parent chain until the parent is the root view. For example, a view at 40
     * inside a parent at 300 inside a view at 10 whose parent is the root gives 350.
     */
    public static int getRelativeTop (View view) {
        if(view.getParent() == view.getRootView())
            return view.getTop();
        else
            return view.getTop() + getRelativeTop( (View)view.getParent() );
    }

    /**
     * Also drops the view references kept here, so stale pins and header highlights are not reused
     * after a reset.
     */
    @Override
    protected void resetSelectedAnnotationData() {
        super.resetSelectedAnnotationData();
        creatingAnAnnotation = false;
        annotationCreationOnHeaderText = null;
        selectedCreateAnnotationIcon = null;
        selectedAnnotationPinView = null;
    }

    /**
     * Delivered by the bus for every retrieved chat. A chat is handled only while exactly one
     * annotation is selected, the selection has a non-blank message id, and that id equals the
     * chat's ID as a string.
     */
    @Subscribe
    public void onChatRetrieved( XChatInfo retrievedAnnotationChat)
    {
        log ("onChatRetrieved");
        // ignore chats that don't belong to the currently selected annotation
        if (annotationRenderingMode != AnnotationRenderingMode.ONE_SELECTED || retrievedAnnotationChat == null || currentlySelectedAnnotation == null ||
                StringUtils.stripToNull(currentlySelectedAnnotation.getMessageID()) == null ||
                        !StringUtils.equals(currentlySelectedAnnotation.getMessageID(),retrievedAnnotationChat.ID.toString())) {
            return;
        }
        if (retrievedAnnotationChat.Removed) {
        	// annotation was deleted
            handleAnnotationPostRemoved(retrievedAnnotationChat);
        }
        else {
            // The chat is stored before any display call, so later steps read it from the field.
            this.currentlySelectedAnnotationChatInfo = retrievedAnnotationChat;
            closeAnnotationsLoadingDialog();

            // During creation the chat opens a reply post UI. The reply id comes from the chat,
            // the message list is hidden, and the popup fills the width below the selected pin.
            if (creatingAnAnnotation) {
                Toast.makeText (activity, "TODO ability to enter reply", Toast.LENGTH_SHORT).show();
                mReplyId = ChatFacade.getReplyId(retrievedAnnotationChat).toLong();
                initPopupWindow(retrievedAnnotationChat);
                showPostSection();
                mListView.setVisibility(View.GONE);
                mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
                mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                showAnnotationsPopupWindow(selectedAnnotationPinView, Gravity.BOTTOM, 0, 0);
            }
            else {
                showAnnotationText (currentlySelectedAnnotation, currentlySelectedAnnotationChatInfo);
            }
        }
    }

    /**
     * Shows the chat in a popup when the base allows it. Otherwise it posts an
     * AnnotationSelectedEvent for others to show, then resets the pending annotation actions.
     */
    protected void showAnnotationText(Annotation annotationToFetch, XChatInfo annotationChat) {
        if (displayAnnotationInPopup()) {
            showChatPopupWindow(annotationToFetch, annotationChat);
        }
        else {
            BusProvider.eventBus().post(new AnnotationSelectedEvent(previewObject, annotationChat));
            resetProcessingAnnotationActions();
        }
    }

    protected void showChatPopupWindow(Annotation annotationToFetch, XChatInfo annotationChat) {
        log("showChatPopupWindow : Content Item");

        initPopupWindow(annotationChat);
        // The popup's top-left corner is placed at the pin's bottom-right corner in screen
        // coordinates.
        int[] offsets = getPopupWindowOffsets(selectedAnnotationPinView);
        int x = offsets[0];
        int y = offsets[1];
        showAnnotationsPopupWindow(selectedAnnotationPinView, Gravity.START|Gravity.TOP, x, y);
    }

    /**
     * pinObject must be an ImageView that is on screen. For example, a 48x48 pin located at (100,
     * 500) gives offsets (148, 548).
     */
    protected int[] getPopupWindowOffsets(Object pinObject) {
        ImageView selectedAnnotationPin = (ImageView) pinObject;

        int coord[] = new int[ 2 ];
        selectedAnnotationPin.getLocationOnScreen(coord);
        int x = coord[0] + selectedAnnotationPin.getWidth();
        int y = coord[1] + selectedAnnotationPin.getHeight() ;

        return new int[] {x, y};
    }

    /**
     * Any open popup is dismissed before leaving create mode, so no chat or post window stays over
     * the re-rendered fields.
     */
    @Override
    protected void annotationPostUIClosed() {
        super.annotationPostUIClosed();
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        exitCreateAnnotationMode();
    }

    /**
     * The fields are not paged, so there is no thumbnail adapter, and the thumbnail and
     * mode-switch hooks do nothing.
     */
    @Override
    public RecyclerView.Adapter getThumbnailAdapter() {
        return null;
    }

    @Override
    protected void updateThumbnailAdapter()
    {
    }

    @Override
    protected void setupForEnteringAnnotationsMode() {
    }

    @Override
    protected void teardownForExitingAnnotationsMode() {
    }

    /**
     * Tells the base class this renderer expects content-item field annotations.
     */
    @Override
    protected AnnotationInfoFormat getAnnotationInfoFormatExpectedByRenderer() {
        return AnnotationInfoFormat.CONTENT_ITEM;
    }

    /**
     * Searches depth-first and includes any view that has a non-null tag under the given key; the
     * root itself is not checked. A child's matching descendants are added before the child, so
     * headers come back in layout order unless headers are nested inside one another.
     */
    private ArrayList<View> getViewsByTag(ViewGroup root, int tag){
        ArrayList<View> views = new ArrayList<View>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup)
                views.addAll (getViewsByTag((ViewGroup) child, tag));

            final Object tagObj = child.getTag(tag);
            if (tagObj != null)
                views.add(child);
        }
        return views;
    }
}
