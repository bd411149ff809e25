/*
 * Drives two mirrored annotation toolbars that hold the same push-pin, rectangle, filter and
 * go-to-conversation buttons: a draggable floating one shown in full screen and a bottom one.
 * Feature flags given at construction hide unsupported buttons, and each wired button sends its
 * clicks to the ToolBarHandler through one shared listener. The buttons' selected states in both
 * toolbars are the record of which create-annotation mode is active, so mode changes set both
 * copies. The host calls enterAnnotationsMode, fullScreenEntered, fullScreenExited and
 * exitAnnotationsMode to switch which toolbar is visible.
 */
package com.oracle.ccs.documents.android.preview.document.annotations;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.oracle.webcenter.cloud.documents.android.R;

public class AnnotationsToolBarsHandler {
    /**
     * These flags are set in the constructor before the init methods run, since those methods
     * decide from them which buttons get listeners and which are hidden.
     */
    private boolean supportsRectangleAnnotations;
    private boolean supportsPushPinAnnotations;
    private boolean supportsFilteringAnnotations;

    public interface ToolBarHandler {
        boolean displayFloatingFullScreenButton();
        boolean displayGoToConvInAnnotationsToolbar();
        boolean handleAnnotationToolbarButtonClicks(View view);
    }

    //----------floating toolbar----------
    private DraggableFloatingMenuToolbar floatingToolBar;
    private ImageButton floatingToolBarPushPinButton;
    private ImageButton floatingToolBarRectangleButton;
    private ImageButton floatingToolBarFiltersButton;
    private ImageButton floatingToolBarGoToConvButton;
    private ImageButton floatingToolBarExitFullScreenButton;

    //----------bottom toolbar----------
    private LinearLayout bottomToolBar;
    private ImageButton bottomToolBarPushPinButton;
    private ImageButton bottomToolBarRectangleButton;
    private ImageButton bottomToolBarFiltersButton;
    private View bottomToolBarGoToConvSpace;
    private ImageButton bottomToolBarGoToConvButton;
    private ImageButton bottomToolBarFullScreenButton;

    private ToolBarHandler toolBarHandler;

    //----------code----------

    public AnnotationsToolBarsHandler(View annotationsToolBarsContainer, ToolBarHandler toolBarHandler, boolean currentFileSupportsRectangleAnnotations, boolean supportsPushPinAnnotations, boolean supportsFilteringAnnotations)
    {
        this.toolBarHandler = toolBarHandler;
        this.supportsRectangleAnnotations = currentFileSupportsRectangleAnnotations;
        this.supportsPushPinAnnotations = supportsPushPinAnnotations;
        this.supportsFilteringAnnotations = supportsFilteringAnnotations;

        // One listener serves every button. The handler tells buttons apart by the view it
        // receives, and its boolean result is dropped.
        View.OnClickListener onClickListener = v -> toolBarHandler.handleAnnotationToolbarButtonClicks(v);

        initFloatingToolbar(annotationsToolBarsContainer, onClickListener);
        initBottomToolbar(annotationsToolBarsContainer, onClickListener);

        // go to conversation and full screen are always in the same toolbar, however in full screen we display
        // them always in the floating toolbar and in splitted view we always display in bottom toolbar.
        if(toolBarHandler.displayGoToConvInAnnotationsToolbar()) {
            updateGoToConvButtonsVisibility(true);
            bottomToolBarGoToConvButton.setOnClickListener(onClickListener);
            floatingToolBarGoToConvButton.setOnClickListener(onClickListener);
        }
    }

    private void initFloatingToolbar( View annotationsToolBarsContainer, View.OnClickListener onClickListener){

        //----------floating toolbar----------
        floatingToolBar = annotationsToolBarsContainer.findViewById(R.id.annotations_floating_toolbar);
        // Lookups below are scoped to this toolbar because both toolbars reuse some ids, such as
        // the rectangle and filter ids.
        floatingToolBar.initDraggable();

        floatingToolBarPushPinButton = floatingToolBar.findViewById(R.id.annotations_floating_toolbar_create_pushpin_annotation);
        if(supportsPushPinAnnotations)
            floatingToolBarPushPinButton.setOnClickListener(onClickListener);
        else
            floatingToolBarPushPinButton.setVisibility(View.GONE);

        floatingToolBarRectangleButton = floatingToolBar.findViewById(R.id.annotation_action_create_rectangle_annotation);
        if(supportsRectangleAnnotations)
            floatingToolBarRectangleButton.setOnClickListener(onClickListener);
        else
            floatingToolBarRectangleButton.setVisibility(View.GONE);

        floatingToolBarFiltersButton = floatingToolBar.findViewById(R.id.annotation_action_view_filters);
        if(supportsFilteringAnnotations)
            floatingToolBarFiltersButton.setOnClickListener(onClickListener);
        else
            floatingToolBarFiltersButton.setVisibility(View.GONE);

        // No listener is set here; the constructor adds one only when go-to-conversation is
        // enabled.
        floatingToolBarGoToConvButton = floatingToolBar.findViewById(R.id.osn_actionbar_id_view_conversation);

        floatingToolBarExitFullScreenButton = floatingToolBar.findViewById(R.id.annotation_action_exit_full_screen);
        // Exit full screen is wired unconditionally, unlike the feature buttons above.
        floatingToolBarExitFullScreenButton.setOnClickListener(onClickListener);
    }

    private void initBottomToolbar(View annotationsToolBarsContainer, View.OnClickListener onClickListener){
        //----------bottom toolbar----------
        bottomToolBar = annotationsToolBarsContainer.findViewById(R.id.annotations_bottom_toolbar);
        bottomToolBarPushPinButton = bottomToolBar.findViewById(R.id.annotations_bottom_toolbar_create_pushpin_annotation);
        if(supportsPushPinAnnotations)
            bottomToolBarPushPinButton.setOnClickListener(onClickListener);
        else
            bottomToolBarPushPinButton.setVisibility(View.GONE);

        bottomToolBarRectangleButton = bottomToolBar.findViewById(R.id.annotation_action_create_rectangle_annotation);
        if(supportsRectangleAnnotations)
            bottomToolBarRectangleButton.setOnClickListener(onClickListener);
        else {
            // The spacer view paired with the rectangle button is hidden along with it; the filter
            // button below is handled the same way.
            bottomToolBarRectangleButton.setVisibility(View.GONE);
            bottomToolBar.findViewById(R.id.annotation_action_create_rectangle_annotation_space).setVisibility(View.GONE);
        }

        bottomToolBarFiltersButton = bottomToolBar.findViewById(R.id.annotation_action_view_filters);
        if(supportsFilteringAnnotations)
            bottomToolBarFiltersButton.setOnClickListener(onClickListener);
        else {
            bottomToolBarFiltersButton.setVisibility(View.GONE);
            bottomToolBar.findViewById(R.id.annotation_action_filter_annotation_space).setVisibility(View.GONE);
        }

        bottomToolBarGoToConvButton = bottomToolBar.findViewById(R.id.osn_actionbar_id_view_conversation);
        bottomToolBarGoToConvSpace = bottomToolBar.findViewById(R.id.osn_actionbar_id_view_conversation_space);

        bottomToolBarFullScreenButton = bottomToolBar.findViewById(R.id.athena_id_action_enter_full_screen);
        // The bottom full-screen button and its spacer are shown and wired only when the floating
        // full-screen button is not wanted. Otherwise they keep the layout's visibility.
        if(!toolBarHandler.displayFloatingFullScreenButton()) {
            bottomToolBarFullScreenButton.setVisibility(View.VISIBLE);
            bottomToolBarFullScreenButton.setOnClickListener(onClickListener);
            bottomToolBar.findViewById(R.id.athena_id_action_enter_full_screen_space).setVisibility(View.VISIBLE);
        }
    }

    private void updateBottomToolbarVisibility(){
        // Hides the whole bottom bar only when all five buttons are GONE, for example when
        // push-pin, rectangle and filtering are unsupported and both the conversation and
        // full-screen buttons are GONE. Spacer views are not checked.
        if(bottomToolBarPushPinButton.getVisibility()==View.GONE && bottomToolBarRectangleButton.getVisibility()==View.GONE &&
                bottomToolBarFiltersButton.getVisibility()==View.GONE && bottomToolBarGoToConvButton.getVisibility()==View.GONE &&
                bottomToolBarFullScreenButton.getVisibility()==View.GONE)
            bottomToolBar.setVisibility(View.GONE);
        else
            bottomToolBar.setVisibility(View.VISIBLE);
    }


    // go to conversation and full screen are always in the same toolbar
    private void updateGoToConvButtonsVisibility(boolean updateBottomToolBar) {
        // Callers pass false to skip the bottom pair; fullScreenEntered does this while hiding the
        // bottom bar.
        boolean displayGoToConversation = this.toolBarHandler.displayGoToConvInAnnotationsToolbar();
        if(updateBottomToolBar) {
            bottomToolBarGoToConvSpace.setVisibility(displayGoToConversation ? View.VISIBLE : View.GONE);
            bottomToolBarGoToConvButton.setVisibility(displayGoToConversation ? View.VISIBLE : View.GONE);
        }
        floatingToolBarGoToConvButton.setVisibility(displayGoToConversation ? View.VISIBLE : View.GONE);
    }

    public void updateFloatingToolBarPositioning(){
        floatingToolBar.updateFloatingToolBarPositioning();
    }

    public void enterAnnotationsMode(){
        updateBottomToolbarVisibility();
    }

    public void updateFilterAnnotationsButtonVisibility(int numberOfAnnotations) {
        // Enables or disables the filter buttons in both toolbars rather than hiding them. A count
        // of 0 or less disables them, and 1 or more enables them.
        if(numberOfAnnotations<1) {
            floatingToolBarFiltersButton.setEnabled(false);
            bottomToolBarFiltersButton.setEnabled(false);
        }
        else {
            floatingToolBarFiltersButton.setEnabled(true);
            bottomToolBarFiltersButton.setEnabled(true);
        }
    }

    public void exitAnnotationsMode(){
        floatingToolBar.setVisibility(View.GONE);
        bottomToolBar.setVisibility(View.GONE);
    }

    public void fullScreenEntered(){
        floatingToolBar.setVisibility(View.VISIBLE);
        // The bottom toolbar is hidden outright here. fullScreenExited then brings it back through
        // updateBottomToolbarVisibility, and only if it has a visible button.
        bottomToolBar.setVisibility(View.GONE);
        updateGoToConvButtonsVisibility(false);
    }

    public void fullScreenExited(){
        floatingToolBar.setVisibility(View.GONE);
        updateBottomToolbarVisibility();
    }

    public void resetFloatingToolBar() {
        floatingToolBar.reset();
    }

    //--------Create annotation mode buttons and features manipulation methods--------

    //return was the annotation mode already set?
    public boolean enterCreateAnnotationMode(boolean createPushPinAnnotation) {
        boolean returnValue;
        // For push-pin, the result is whether rectangle mode was active in either toolbar, and
        // always false when rectangles are unsupported, in which case the rectangle buttons are
        // left untouched. For rectangle, the result is true when the floating push-pin or floating
        // rectangle button was already selected, and both push-pin buttons are cleared.
        if(createPushPinAnnotation) {
            if(supportsRectangleAnnotations)
                returnValue = floatingToolBarRectangleButton.isSelected() || bottomToolBarRectangleButton.isSelected();
            else
                returnValue = false;

            floatingToolBarPushPinButton.setSelected(true);
            bottomToolBarPushPinButton.setSelected(true);
            if(supportsRectangleAnnotations) {
                floatingToolBarRectangleButton.setSelected(false);
                bottomToolBarRectangleButton.setSelected(false);
            }
        } else {
            returnValue = floatingToolBarPushPinButton.isSelected() || floatingToolBarRectangleButton.isSelected();
            floatingToolBarRectangleButton.setSelected(true);
            bottomToolBarRectangleButton.setSelected(true);
            floatingToolBarPushPinButton.setSelected(false);
            bottomToolBarPushPinButton.setSelected(false);
        }
        return returnValue;
    }

    //is in any of the create annotation modes
    public boolean inCreateAnnotationsMode() {
        // Rectangle buttons count only when rectangles are supported; otherwise only the push-pin
        // buttons decide.
        if(supportsRectangleAnnotations)
            return floatingToolBarPushPinButton.isSelected() || bottomToolBarPushPinButton.isSelected() ||
                    floatingToolBarRectangleButton.isSelected() || bottomToolBarRectangleButton.isSelected();
        else
            return floatingToolBarPushPinButton.isSelected() || bottomToolBarPushPinButton.isSelected();
    }

    public void exitCreateAnnotationMode() {
        // Clears the selected state in both toolbars, so inCreateAnnotationsMode reports false
        // afterwards. Rectangle buttons are cleared only when rectangles are supported, which
        // matches the buttons inCreateAnnotationsMode checks.
        floatingToolBarPushPinButton.setSelected(false);
        bottomToolBarPushPinButton.setSelected(false);
        if(supportsRectangleAnnotations) {
            floatingToolBarRectangleButton.setSelected(false);
            bottomToolBarRectangleButton.setSelected(false);
        }
    }
}
