/*
 * Draws document annotations as highlights inside a WebView page that exposes an OIT JavaScript
 * object, and turns the page's events back into annotation selection and creation. Java builds
 * JavaScript strings and sends them through callJavaScriptFunction, and the page answers through
 * the nested AnnotationsJSI bridge, whose methods post their work to the UI thread before touching
 * most delegate state. Rendering everything is a round trip: the page first reports its zoom, then
 * pointer stamps are defined and each annotation is drawn, with a detour to measure its page in
 * twips if that page is not cached yet. The highlight ids that OIT returns are kept per annotation
 * in allAnnotationHighlights, so selection can later remove, redraw, activate and locate them.
 * Selecting an annotation fetches its chat over the event bus, then asks the page for the active
 * highlight's rectangle to place a popup.
 */
package com.oracle.ccs.documents.android.preview.document.annotations.oit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonParseException;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.preview.AbstractPreviewFragmentAnnotations;
import com.oracle.ccs.documents.android.preview.FilePreviewActivityInterface;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationRenderingMode;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationSelectedEvent;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationUtils;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationsRendererDelegate;
import com.oracle.ccs.documents.android.preview.document.annotations.GetAnnotationChatTask;
import com.oracle.ccs.documents.android.preview.document.html.HTML5PreviewUtils;
import com.oracle.ccs.documents.android.preview.document.html.PreviewFragmentHTML5;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.Annotation;
import oracle.webcenter.sync.data.AnnotationInfoFormat;
import oracle.webcenter.sync.data.AnnotationInfoOIT;
import oracle.webcenter.sync.data.AnnotationType;
import oracle.webcenter.sync.data.User;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import welvatec.common.modules.chat.infos.XChatInfo;

/**
 * Fills in the base delegate's hooks for the WebView renderer. It registers on the event bus in
 * the constructor, and onDestroyChild unregisters it.
 */
final public class AnnotationsRendererDelegateOIT extends AnnotationsRendererDelegate {

    /**
     * Reports malformed JSON from the page and other rendering failures at SEVERE level.
     */
    private final static Logger LOGGER = LogUtil.getLogger(AnnotationsRendererDelegateOIT.class);

    /**
     * Last zoom reported by the page. It is written on the JavaScript bridge thread and read on
     * the UI thread when AnnotationRanges computes highlight positions. Until the first report
     * arrives it holds the float default of 0.
     */
    private float oitZoomFactor;

    // Names of the Javascript event listener functions defined in defineFunctions
    private final String DOCUMENT_EVENT_LISTENER_ZOOM_FUNCTION_NAME = "docEventListener_zoom_function";

    /**
     * These names must match the global JavaScript variables created in defineFunctions, because
     * the listener calls pass them as bare identifiers inside the script.
     */
    private final String HIGHLIGHT_SELECTED_EVENT_FUNCTION = "highlight_selected_event_function";

    private final String RECTANGLE_ANNOTATION_DRAWN_EVENT_FUNCTION_NAME = "rectangle_annotation_drawn_function";

    private final String PUSHPIN_ANNOTATION_POINT_SELECTED_EVENT_FUNCTION_NAME = "pushpin_annotation_point_selected_function";

    /**
     * Global JavaScript function defined in defineFunctions and invoked by
     * getDOMLocationForSelectedHighlight.
     */
    private final String GET_SCREEN_RECTANGLE_FOR_ACTIVE_HIGHLIGHT_FUNCTION_NAME = "WCCScreenRectForActiveHighlight";

    /**
     * Every generated script calls window.AnnotationsJSI literally, so this registration name and
     * those scripts have to stay in step.
     */
    private final static String JAVASCRIPT_INTERFACE_NAME = "AnnotationsJSI";

    /*
    Encapsulates the Javascript interface for the Annotations related functionality
     */
    public class AnnotationsJSI  {

        /**
         * Allows one retry when the highlight position comes back invalid. The flag is set when
         * the retry is requested and cleared after a valid result or a second invalid result.
         */
        boolean retryingGettingHighlight = false;

        /*
        receives the current OIT zoom factor, then renders all annotations
         */
        @JavascriptInterface
        public void oitZoomFactorObtainedForRenderingAllAnnotations(float zoomFactor) {
            // Reached from the script sent by renderAllAnnotationsChild. WebView runs
            // JavascriptInterface methods off the UI thread, so only the zoom is stored here and
            // the second rendering step is posted to the UI thread.
            log("WebView zoom factor = " + zoomFactor);
            oitZoomFactor = zoomFactor;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    renderAllAnnotationsPart2ZoomFactorObtained();
                }
            });
        }

        @JavascriptInterface
        public void onOITZoom(float zoom) {
            // Reached from the zoom listener attached in setupForEnteringAnnotationsMode.
            // Highlight ranges depend on the zoom, so a real change (for example 1.0 to 1.5)
            // clears and redraws every annotation, while a repeat of the same value does nothing.
            log("onOITZoom : old zoom factor = " + oitZoomFactor + " new zoom factor = " + zoom);
            if (oitZoomFactor != zoom) {
                oitZoomFactor = zoom;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearAndRenderAllAnnotations();
                    }
                });
            }
        }

        /**
         * The highlightId argument is the value returned by OIT.highlights.add or addStamp. It is
         * evaluated inside the script built by renderSingleAnnotation, and highlightType carries
         * HighlightType.getIntValue so the id is stored in the right slot.
         */
        @JavascriptInterface
        public void existingAnnotationHighlightAdded(final String annotationId, final int highlightType, final int highlightId) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    highlightAdded(annotationId, highlightType, highlightId);
                }
            });
        }

        /*
        called with the page width and height obtained from the webview.  The sizes are stored in twips per page and the annotation is then rendered
         */
        @JavascriptInterface
        public void pageInfoObtained(final String annotationId, final int pageNumber, final int pageWidth, final int pageHeight) {

            // Requested by clearAndRenderAllAnnotations for an annotation whose page size is not
            // cached yet. pageNumber is 1-based, while the retrieved page info is indexed from 0.
            log("pageInfoObtained : annotationId = " + annotationId + " pageWidth (pixels) = " + pageWidth + " pageHeight (pixels) = " + pageHeight);

            // The dpi comes from the third element of the page info when there is one; otherwise
            // it falls back to 96.
            int dpiToUse = 0;
            final Integer[] pageInfo = retrievedAnnotations.getPageInfo(pageNumber - 1);
            if (pageInfo != null && pageInfo.length > 2) {
                dpiToUse = pageInfo[2];
            } else {
                dpiToUse = 96;
            }

            // Only the first measurement per page is stored. When several annotations share an
            // uncached page, each one triggers a call, but the later calls reuse the stored size.
            if (!pageWidthsInTwips.containsKey(pageNumber)) {
                int widthTwips =  AnnotationUtils.pointsToTwips(pageWidth, dpiToUse);
                pageWidthsInTwips.put(pageNumber, widthTwips);
            }

            if (!pageHeightsInTwips.containsKey(pageNumber)) {
                int heightTwips =  AnnotationUtils.pointsToTwips(pageHeight, dpiToUse);
                pageHeightsInTwips.put(pageNumber, heightTwips);
            }

            log("pageInfoObtained : annotationId = " + annotationId +  " pageWidth (twips) = " + pageWidthsInTwips.get(pageNumber) + " pageHeight (twips) = " + pageHeightsInTwips.get(pageNumber));
            // The annotation is drawn unselected at this point, whatever the current selection is.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    renderSingleAnnotation(retrievedAnnotations.getAnnotation(annotationId), true, false);
                }
            });

        }

        /**
         * Fired by the touchend listener highlight_selected_event_function. properties holds the
         * JSON written by getOITPropertiesString, and its annotationID names the annotation that
         * was tapped.
         */
        @JavascriptInterface
        public void onHighlightSelected(final int highlightId, final String properties) {

            log("onHighlightSelected : highlightId = " + highlightId + ", properties = " + properties);

            /*
            executing this on the uithread runs the risk of another highlight in the doc having been selected by the time the highlight properties string is processed
            Unfortunately, the highlight properties string is only provided by the event
             */
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    selectAnnotationFromHighlightClick(highlightId, properties);
                }
            });
        }

        /**
         * Receives the result of the OIT.highlights.autoHighlight call sent by
         * enterCreateAnnotationModeChild, and only logs it.
         */
        @JavascriptInterface
        public void autoHighlightResult(final String result) {
            log("autoHighlightResult : result = " + result);
        }

        /**
         * Fired by the select listener while a pushpin is being placed. rangeJSONStr is
         * JSON.stringify of the selection, so an empty selection can arrive as null, as blank text
         * or as the literal "null".
         */
        @JavascriptInterface
        public void onNewPushPinAreaAnnotationSelected(final String rangeJSONStr) {
            log("onNewPushPinAreaAnnotationSelected : rangeJSONStr = " + rangeJSONStr);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Only a real range starts a new pushpin annotation. Otherwise any current
                    // highlight is removed; the typeof guard stops remove from being called with
                    // an undefined id.
                    if (StringUtils.stripToNull(rangeJSONStr) != null && !StringUtils.equalsIgnoreCase("null", rangeJSONStr)) {
                        newAnnotationHighlightDrawn(NEW_PUSHPIN_ANNOTATION, -1, rangeJSONStr);
                    } else {
                        callJavaScriptFunction("if (typeof OIT.highlights.current() !== \"undefined\"){ OIT.highlights.remove(OIT.highlights.current()) }");
                    }
                }
            });
        }

        /**
         * Fired by the highlights 'add' listener. That listener also fires for highlights that
         * renderSingleAnnotation adds, so the properties are parsed here on the bridge thread to
         * filter events before anything is posted.
         */
        @JavascriptInterface
        public void onNewRectangleAnnotationAreaSelected(final int highlightId, final String properties, final String rangeJSONStr) {
            log("onNewRectangleAnnotationAreaSelected : highlightId = " + highlightId + " propertiesJSONStr = " + properties + " rangeJSONStr = " + rangeJSONStr);

            // Both the range and the properties must be non-blank; otherwise the event is only
            // logged.
            if (StringUtils.stripToNull(rangeJSONStr) != null && StringUtils.stripToNull(properties) != null) {

                // we are interested only on "new" annotations, these have a property 'isPendingAnnotation'. "old" annotations are automatically assigned highlight ids when we draw them
                try {
                    final JSONObject jsonObjProperties = new JSONObject(properties);
                    // A highlight is treated as new only when it carries isPendingAnnotation set
                    // to true. That property comes from the autoHighlight options set in
                    // enterCreateAnnotationModeChild.
                    if (!jsonObjProperties.has("isPendingAnnotation") || !jsonObjProperties.getBoolean("isPendingAnnotation")) {
                        return;
                    }
                } catch (JsonParseException e) {
                    LOGGER.log(Level.SEVERE, "Created annotation has malformed properties value : properties = " + properties);
                    return;
                } catch (JSONException e) {
                    LOGGER.log(Level.SEVERE, "Created annotation has malformed properties value : properties = " + properties);
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        newAnnotationHighlightDrawn(NEW_RECTANGLE_ANNOTATION, highlightId, rangeJSONStr);
                    }
                });
            } else {
                LOGGER.log(Level.SEVERE, "New Rectangle Annotation highlight is missing range/properties string : properties = " + properties + ", range = " + rangeJSONStr);
            }
        }

        /**
         * Answer to getDOMLocationForSelectedHighlight. The JSON holds the active highlight id and
         * its bounding rectangle in page pixels.
         */
        @JavascriptInterface
        public void selectedHighlightPositionObtained(final String positionJsonStr) {
            log("selectedHighlightPositionObtained : selectedHighlightDOMPosition = " + positionJsonStr);
            final int width, height, left, top;

            // this should be not be called if we are not in ONE_SELECTED mode, but checking anyway
            if (annotationRenderingMode == AnnotationRenderingMode.ONE_SELECTED && currentlySelectedAnnotation != null) {
                // No highlights record, or a highlightid that differs from the selected
                // annotation's selection id, means the reply is stale. For example, if selection
                // id 7 was asked for and a tap has since made 12 the selection, the reply carrying
                // 7 is dropped.
                final AnnotationHighlights highlights = allAnnotationHighlights.get(currentlySelectedAnnotation.getAnnotationId());
                try {
                    final JSONObject positionJSON = new JSONObject(positionJsonStr);
                    if (highlights == null || positionJSON.getInt("highlightid")  != highlights.getSelectionHighlightID()) {
                        log("selectedHighlightPositionObtained : the current highlight is not for this annotation (another annotation has since been selected), do not show the popup for that annotation");
                        return;
                    }
                    width = positionJSON.getInt("width");
                    height = positionJSON.getInt("height");
                    left = positionJSON.getInt("left");
                    top = positionJSON.getInt("top");

                    // Any negative width, height, left or top makes the position invalid.
                    boolean isInvalidHighlightPositioning = (width < 0) || (height < 0) || (left < 0) || (top < 0);

                    if (isInvalidHighlightPositioning) {

                        //invalid highlight positioning, getDOMLocationForSelectedHighlight again
                        log("selectedHighlightPositionObtained : Highlight positioning is invalid");
                        // retryingGettingHighlight allows exactly one retry. The first invalid
                        // reply sets the flag and asks again; a second invalid reply clears the
                        // flag and gives up. A valid reply also clears the flag.
                        if (!retryingGettingHighlight) {
                            log("selectedHighlightPositionObtained : Highlight positioning is invalid on the 1st attempt to get them - try again");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getDOMLocationForSelectedHighlight();
                                }
                            });
                            retryingGettingHighlight = true;
                        } else {
                            log("selectedHighlightPositionObtained : Highlight positioning is invalid on the 2nd attempt to get them - do nothing");
                            retryingGettingHighlight = false;
                            // Ends the current selection attempt without showing a popup.
                            resetProcessingAnnotationActions();
                        }
                    } else {
                        log("selectedHighlightPositionObtained : Highlight positioning is valid, rendering the popup");
                        retryingGettingHighlight = false;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // positionJSON still holds the page-pixel rectangle;
                                // showChatPopupWindow converts it to screen coordinates.
                                showAnnotationText(currentlySelectedAnnotation, currentlySelectedAnnotationChatInfo, positionJSON);
                            }
                        });

                    }
                } catch (JsonParseException e) {
                    LOGGER.log(Level.SEVERE, "Selected highlights DOM positioning is invalid (JsonParseException), not showing a popup: " + positionJsonStr);
                    resetProcessingAnnotationActions();
                } catch (JSONException e) {
                    LOGGER.log(Level.SEVERE, "Selected highlights DOM positioning is invalid (JSONException), not showing a popup : " + positionJsonStr);
                    resetProcessingAnnotationActions();
                }
            } else {
                log("selectedHighlightPositionObtained : no annotation is now selected, do not show the popup for that annotation");
            }
        }
    }

    /**
     * Receives every generated script and hosts the AnnotationsJSI bridge.
     */
    private WebView webView;

    /**
     * Type codes for newAnnotationHighlightDrawn. A pushpin has its drawn range collapsed to a
     * single point there.
     */
    private static final int NEW_PUSHPIN_ANNOTATION = 1;
    private static final int NEW_RECTANGLE_ANNOTATION = 2;

    /**
     * Makes defineStamps upload the pointer bitmaps only once for this delegate.
     */
    private boolean pointerStampsDefined;

    /**
     * 0-based page index set by onPageChanged. Code compares it against an annotation's 1-based
     * getPageNumber() minus one.
     */
    private int currentPage;

    /**
     * Pointer bitmap sizes measured in defineStamps. OIT draws stamps at these sizes, so
     * AnnotationRanges needs them to size the pointer range. They stay 0 for Excel files, where no
     * stamps are defined.
     */
    private int selectedPointerWidthInPixels;
    private int selectedPointerHeightInPixels;
    /**
     * Stamp names connect the defineStamp calls in defineStamps with the addStamp calls built by
     * getOITAddStampString.
     */
    private static final String POINTER_SELECTED_STAMP_NAME = "ODSharedIcon_Pointer_Selected";

    private int unselectedPointerWidthInPixels;
    private int unselectedPointerHeightInPixels;
    private static final String POINTER_UNSELECTED_STAMP_NAME = "ODSharedIcon_Pointer_Unselected";

    /**
     * Switches to cell selection mode, skips pointer stamps, and selects annotations without
     * waiting for a page change.
     */
    private boolean excelFile;

    /**
     * Page sizes in twips, keyed by 1-based page number. pageInfoObtained writes them on the
     * bridge thread and rendering reads them on the UI thread, hence the synchronized maps.
     * Entries are only ever added, so each page is measured once for the delegate's lifetime.
     */
    private Map<Integer, Integer> pageWidthsInTwips = Collections.synchronizedMap(new HashMap<Integer, Integer>());
    private Map<Integer, Integer> pageHeightsInTwips = Collections.synchronizedMap(new HashMap<Integer, Integer>());

    /**
     * Guards defineFunctions so the listener functions are declared only once for the page.
     */
    private boolean eventFunctionsDefined = false;

    /**
     * The annotation styles are single-quoted JavaScript literals because they are pasted straight
     * in as the first argument of OIT.highlights.add. The two creation styles carry no quotes
     * because they are placed inside the double-quoted "style" value in
     * enterCreateAnnotationModeChild.
     */
    private static final String STYLE_ANNOTATION_NORMAL_RENDERING = "'background-color:rgba(240,93,145,0.25);border:2px solid rgba(240,93,145,0.25);'";
    private static final String STYLE_ANNOTATION_UNSELECTED_ANNOTATION = "'background-color:rgba(240,93,145,0.0825);border:2px solid rgba(240,93,145,0.198);'";
    private static final String STYLE_ANNOTATION_SELECTED_ANNOTATION = "'background-color:rgba(240,93,145,0.25);border:4px solid rgba(240,93,145,0.25);'";
    private static final String STYLE_CREATING_RECTANGLE_ANNOTATION = "background-color:rgba(63,191,74,0.25);border:2px solid rgba(63,191,74,0.25);";
    private static final String STYLE_CREATING_PUSHPIN_ANNOTATION = "background-color:rgba(0,0,0,0);border:0px solid rgba(0,0,0,0);";

    /**
     * Applied to each drawn highlight in highlightAdded, so existing annotations cannot be
     * commented on, deleted, moved or resized inside OIT.
     */
    private static final String FIX_HIGHLIGHT_OPTIONS_STRING = "{\"enableUserComment\":false,\"enableUserDelete\":false,\"enableUserMove\":false,\"enableUserResize\":false}";

    // allAnnotationHighlights manages the selection highlights and pointer stamps that have been created for Annotations
    private Map<String, AnnotationHighlights> allAnnotationHighlights = new HashMap<>();

    /**
     * May be null; updateThumbnailAdapter checks it before notifying.
     */
    private PreviewFragmentHTML5.HTML5PreviewThumbnailsAdapter thumbnailsAdapter;

    /**
     * Set when a conversation-linked annotation lies on another page. onPageChanged consumes it
     * once that page is reached.
     */
    private boolean handleInvokedFromConv = false;

    /**
     * Pending stepper target. A null annotation or an index of -1 means nothing is pending;
     * selectNextAnnotation clears both after use.
     */
    private Annotation nextAnnotation = null;
    private int nextIndex = -1;

    /**
     * Storage format for new annotations. Anything other than OIT makes
     * newAnnotationHighlightDrawn convert the info to bitmap form.
     */
    AnnotationInfoFormat annotationInfoStorageFormat;

    public AnnotationsRendererDelegateOIT(FragmentActivity activity,
                                          AbstractPreviewFragmentAnnotations previewFragmentAnnotations,
                                          WebView webView,
                                          boolean excelFile,
                                          FilePreviewActivityInterface filePreviewActivityInterface,
                                          PreviewObject previewObject,
                                          PreviewFragmentHTML5.HTML5PreviewThumbnailsAdapter thumbnailsAdapter,
                                          LinearLayout annotationsPanelLayout,
                                          BottomSheetBehavior annotationHeadingStepperBottomSheetBehaviour,
                                          final View annotationHeadingStepperNavigationPanel,
                                          boolean annotationsAlreadyRetrievedFromServer,
                                          boolean edtiAnnotationModeEnabledByDefault,
                                          AnnotationInfoFormat annotationInfoStorageFormat) {

        // The base class receives everything except the WebView, the Excel flag, the thumbnail
        // adapter and the storage format, which this class keeps for itself.
        super(activity, previewFragmentAnnotations, filePreviewActivityInterface, previewObject, annotationsPanelLayout,
                annotationHeadingStepperBottomSheetBehaviour, annotationHeadingStepperNavigationPanel, annotationsAlreadyRetrievedFromServer, edtiAnnotationModeEnabledByDefault);

        this.webView = webView;
        this.excelFile = excelFile;
        this.thumbnailsAdapter = thumbnailsAdapter;
        this.annotationInfoStorageFormat = annotationInfoStorageFormat;

        // Exposes the bridge object under the name that every generated script calls.
        webView.addJavascriptInterface(new AnnotationsJSI(), JAVASCRIPT_INTERFACE_NAME);

        // Registration lets onChatRetrieved receive chats over the bus; onDestroyChild undoes it.
        BusProvider.eventBus().register(this);
    }

    @Override
    public void initAnnotationViews(final View rootView, long commentableRefId, String groupConversationRefId, boolean isAnnotationsDownloaded, boolean edtiAnnotationModeEnabledByDefault) {
        // The replacement wrapper changes only calls whose delay argument equals 500. For example,
        // setTimeout(f, 500) runs f after 1 ms, while setTimeout(f, 300) is passed through
        // untouched.
        super.initAnnotationViews(rootView, commentableRefId, groupConversationRefId, isAnnotationsDownloaded, edtiAnnotationModeEnabledByDefault);
        // hook into the WebView's setTimeout function so that 500ms delays are replaced with 1ms
        final String overrideSetTimeout = "var originalWindowSetTimeout = window.setTimeout; window.setTimeout = function () {" +
                "     if (arguments[1] == 500) {" +
                "         // console.log(\"changed 500ms timeout to 1ms!\");" +
                "         arguments[1] = 1;" +
                "     }" +
                "     originalWindowSetTimeout.apply(window, arguments);" +
                "};";

        callJavaScriptFunction(overrideSetTimeout);
    }

    @Override
    public void onDestroyChild() {
        // Pairs with the registration made in the constructor.
        BusProvider.eventBus().unregister(this);
    }

    @Override
    public RecyclerView.Adapter getThumbnailAdapter() {
        return thumbnailsAdapter;
    }

    @Override
    protected AnnotationInfoFormat getAnnotationInfoFormatExpectedByRenderer() {
        // Tells the base class that annotations handed to this renderer must use the OIT
        // coordinate format.
        return AnnotationInfoFormat.OIT;
    }

    /**
     * May differ from the renderer format; newAnnotationHighlightDrawn checks it to decide whether
     * to convert.
     */
    protected AnnotationInfoFormat getAnnotationInfoStorageFormat() {
        return this.annotationInfoStorageFormat;
    }

    /**
     * Every script this class sends goes through this single path to the WebView.
     */
    private void callJavaScriptFunction(String javaScriptFunction) {
        HTML5PreviewUtils.callJavaScriptFunction(webView, true, javaScriptFunction);
    }

    @Override
    protected void handlePreviewInvokedFromConvMessage() {
        // Pages are compared 0-based. For example, an annotation on page 3 (index 2) while
        // currentPage is 0 causes a move, and onPageChanged later enters annotations mode.
        if (invokedFromConvChatAnnotation.getPageNumber() - 1 != currentPage) {
            log("AnnotationsRendererDelegate.onPrepareOptionsMenu : conversation annotation is on a DIFFERENT page, moving to that page" );
            handleInvokedFromConv = true;
            moveToPageAnnotationIsOn(invokedFromConvChatAnnotation);

            // For Excel, annotations mode is entered at once rather than after onPageChanged.
            if (excelFile) {
                log("Excel file: select the annotation without waiting for the page to have changed");
                enterAnnotationsMode();
            }
        } else {
            log("AnnotationsRendererDelegate.onPrepareOptionsMenu : conversation annotation  is on THIS page, switching into edit mode");
            enterAnnotationsMode();
        }
    }

    @Override
    protected void setupForEnteringAnnotationsMode() {
        // The listener functions must exist in the page before addEventListener refers to them by
        // name, so they are defined on the first entry only.
        if (!eventFunctionsDefined) {
            defineFunctions();
            eventFunctionsDefined = true;
        }
        // These two listeners are attached on every entry and removed again in
        // teardownForExitingAnnotationsMode.
        callJavaScriptFunction("OIT.document.addEventListener('zoom', " + DOCUMENT_EVENT_LISTENER_ZOOM_FUNCTION_NAME + ")");
        callJavaScriptFunction("OIT.highlights.addEventListener('touchend', " + HIGHLIGHT_SELECTED_EVENT_FUNCTION + ")");
    }

    /**
     * Declares global JavaScript functions that forward OIT events to AnnotationsJSI. They are not
     * attached here; the setup and create-mode methods attach and detach them by name.
     */
    private final void defineFunctions() {
        // Define event functions for Document events for zoom;

        // On Zoom
        String javascriptDefineZoomFunction = "var docEventListener_zoom_function = function(event) { "
                + "window.AnnotationsJSI.onOITZoom(event.detail.zoom); };";

        callJavaScriptFunction(javascriptDefineZoomFunction);

        // Define event functions for Highlights

        String javascriptDefineHighlightEventMethod = "var highlight_selected_event_function = function(event) { "
                + "window.AnnotationsJSI.onHighlightSelected(event.detail.highlightid, JSON.stringify(OIT.highlights.properties(event.detail.highlightid))); "
                + "};";

        callJavaScriptFunction(javascriptDefineHighlightEventMethod);

        // Define event functions for drawing a pushpin annotation

        final String javascriptDefineDrawingPointAnnotationPointSelectedEventMethod = "var pushpin_annotation_point_selected_function = function(event) { "
                + "window.AnnotationsJSI.onNewPushPinAreaAnnotationSelected(JSON.stringify(event.detail.selection) );"
                + "};";

        callJavaScriptFunction(javascriptDefineDrawingPointAnnotationPointSelectedEventMethod);


        // The rectangle listener passes the highlight's properties as well as its range, because
        // onNewRectangleAnnotationAreaSelected filters on isPendingAnnotation.
        final String javascriptDefineDrawingRectangleAnnotationHighlightCreatedEventMethod = "var rectangle_annotation_drawn_function = function(event) { "
                + "window.AnnotationsJSI.onNewRectangleAnnotationAreaSelected(event.detail.highlightid, JSON.stringify(OIT.highlights.properties(event.detail.highlightid)), JSON.stringify(OIT.highlights.range(event.detail.highlightid)) "
                + " ); "
                + "};";

        callJavaScriptFunction(javascriptDefineDrawingRectangleAnnotationHighlightCreatedEventMethod);

        // Reads the first element with class oit-highlight-active and returns its viewport
        // bounding rectangle together with the id of OIT's active highlight, serialized as JSON.
        final String javascriptDefineGetWCCScreenRectForActiveHighlightFunction =
                "function WCCScreenRectForActiveHighlight(){ " +
                        "hcoll=document.getElementsByClassName('oit-highlight-active'); " +
                        "const rect = hcoll[0].getBoundingClientRect(); " +
                        "return JSON.stringify({ highlightid: OIT.highlights.active(), top: rect.top, right: rect.right, bottom: rect.bottom, left: rect.left, width: rect.width, height: rect.height});" +
                        "}";
        callJavaScriptFunction(javascriptDefineGetWCCScreenRectForActiveHighlightFunction);
    }

    @Override
    protected void teardownForExitingAnnotationsMode() {
        // Detaches the listeners attached in setupForEnteringAnnotationsMode; the function
        // definitions themselves stay in the page.
        callJavaScriptFunction("OIT.document.removeEventListener('zoom', " + DOCUMENT_EVENT_LISTENER_ZOOM_FUNCTION_NAME + ")");
        callJavaScriptFunction("OIT.highlights.removeEventListener('touchend', " + HIGHLIGHT_SELECTED_EVENT_FUNCTION + ")");
    }

    @Override
    protected void renderAllAnnotationsChild(boolean onScreenRotation) {
        // First step of a full render: the page sends its current zoom back to
        // oitZoomFactorObtainedForRenderingAllAnnotations, which continues in
        // renderAllAnnotationsPart2ZoomFactorObtained.
        callJavaScriptFunction("window.AnnotationsJSI.oitZoomFactorObtainedForRenderingAllAnnotations(OIT.document.zoom())");
    }

    private void renderAllAnnotationsPart2ZoomFactorObtained() {
        // Stamps are defined before any annotation is drawn, because addStamp refers to them by
        // name.
        defineStamps(retrievedAnnotations.getAnnotationUsers());
        clearAndRenderAllAnnotations();
        updateAnnotationsStepperButtonsState();
    }

    private void clearAndRenderAllAnnotations() {
        // Clears every OIT highlight and the id map, so the ids that arrive from the redraw are
        // the only ones recorded.
        hideAnnotations();

        //  Render the individual annotations
        for (Annotation annotation : getAnnotationsBeingDisplayed()) {
            // An annotation is drawn now only when its page size is cached. Otherwise, for example
            // an annotation on uncached page 2, the page runs pageInfoObtained(id, 2,
            // OIT.pages.info(1).width, OIT.pages.info(1).height), which caches the size and then
            // draws it.
            if (pageWidthsInTwips.containsKey(annotation.getPageNumber())) {
                boolean annotationSelected = isAnnotationCurrentlySelected(annotation.getAnnotationId());

                renderSingleAnnotation(annotation, true, annotationSelected);
            } else {
                // need page width, height and dpi for rendering
                int pageArrayIndex = annotation.getPageNumber() - 1;
                // need to request the WebView to get the page width and height for the the page, the JSI then renders the single annotation
                callJavaScriptFunction("window.AnnotationsJSI.pageInfoObtained('" + annotation.getAnnotationId() + "', "
                        + annotation.getPageNumber() + ", OIT.pages.info(" + pageArrayIndex + ").width, OIT.pages.info(" + pageArrayIndex
                        + ").height)");
            }
        }
    }

    private void defineStamps(ArrayList<User> annotationUsers) {

        // Excel annotations use only the selection highlight, so no pointer stamps are defined for
        // them.
        if (!excelFile) {

            if (!pointerStampsDefined) {

                log("Defining stamps for Pointers");
                // Pointers are used as the annotations indicators for all doc types other than Excel spreadsheets
                Bitmap pointerSelectedBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.annotations_pointer_selected);
                Bitmap pointerUnselectedBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.annotations_pointer_unselected);

                // we must store the size of the bitmaps in pixels as OIT will render the pointers at these sizes and hence they have to be included in the range used
                selectedPointerWidthInPixels = pointerSelectedBitmap.getWidth();
                selectedPointerHeightInPixels = pointerSelectedBitmap.getHeight();
                unselectedPointerWidthInPixels = pointerUnselectedBitmap.getWidth();
                unselectedPointerHeightInPixels = pointerUnselectedBitmap.getHeight();

                // Each stamp is uploaded as a quoted PNG data URI produced by
                // convertBitmapToBase64.
                callJavaScriptFunction("OIT.highlights.defineStamp(\'" + POINTER_SELECTED_STAMP_NAME + "\',"
                        + convertBitmapToBase64(pointerSelectedBitmap) + ");");

                callJavaScriptFunction("OIT.highlights.defineStamp('" + POINTER_UNSELECTED_STAMP_NAME + "',"
                        + convertBitmapToBase64(pointerUnselectedBitmap) + ");");
                pointerStampsDefined = true;
            }
        }
    }

    /**
     * Draws up to two OIT highlights per annotation: the selection rectangle when drawSelection is
     * set, and a pointer stamp for non-Excel files. Each add call is wrapped so that its returned
     * id comes back through existingAnnotationHighlightAdded. The cached page size in twips for
     * the annotation's page is passed to AnnotationRanges.
     */
    private void renderSingleAnnotation(Annotation annotation, boolean drawSelection, boolean annotationSelected) {
        AnnotationRanges annotationRanges = AnnotationRanges.calculateRanges(activity, annotation, excelFile, annotationSelected,
                selectedPointerWidthInPixels, selectedPointerHeightInPixels, unselectedPointerWidthInPixels, unselectedPointerHeightInPixels, oitZoomFactor,
                pageWidthsInTwips.get(annotation.getPageNumber()), pageHeightsInTwips.get(annotation.getPageNumber()));

        /*
            Render the selection highlight (rectangle and pushpin annotations) using the ranges calculated above for this annotation
         */
        if (drawSelection) {
            // The resulting script evaluates OIT.highlights.add inside the bridge call, so the new
            // highlight id is the third argument.
            StringBuffer addAnnotationHighlight = new StringBuffer(getOITAddHighlightString(annotation, annotationRanges.getSelectionRange(), annotationSelected));

            callJavaScriptFunction("window.AnnotationsJSI.existingAnnotationHighlightAdded('" + annotation.getAnnotationId() + "',"
                    + HighlightType.SELECTION.getIntValue() + "," + addAnnotationHighlight + ")");
        }

        // The pointer stamp uses the selected or unselected bitmap, according to
        // annotationSelected.
        if (!excelFile) {

            // Render the icon used to indicate the annotation for all doc types other than for Excel
            // style the pointer stamp based on whether the annotation is selected or not
            StringBuffer addStampHighlight = new StringBuffer(getOITAddStampString(annotation, getStampNameForPointer(annotationSelected), HighlightType.POINTER, annotationRanges.getPointerRange(), annotationSelected));
            callJavaScriptFunction("window.AnnotationsJSI.existingAnnotationHighlightAdded('" + annotation.getAnnotationId() + "',"
                    + HighlightType.POINTER.getIntValue() + "," + addStampHighlight + ")");
        }
    }

    /*
    Encodes the bitmap as a quoted PNG data URI
     */
    private String convertBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream .toByteArray();
        // NO_WRAP keeps the Base64 text on one line; a line break inside the JavaScript string
        // literal would break the script.
        String bitmapAsBase64 = Base64.encodeToString(byteArray, Base64.NO_WRAP);

        // The single quotes let the result be pasted directly as a JavaScript string argument.
        StringBuffer returnStringBuff = new StringBuffer("'data:image/png;base64,");
        returnStringBuff.append(bitmapAsBase64).append("'");

        return new String(returnStringBuff);
    }

    /**
     * Builds a script of the form OIT.highlights.add(<quoted style>,<range
     * text>,{"annotationID":"a1","isAnnotation":true,"isSelection":true}).
     */
    private String getOITAddHighlightString(Annotation annotation, Range annotationRange, boolean annotationSelected) {
        StringBuffer buff = new StringBuffer("OIT.highlights.add(");
        buff.append(getOITHighlightStyleString(annotationSelected)).append(",");
        buff.append(annotationRange.toString()).append(",");
        buff.append(getOITPropertiesString(annotation, HighlightType.SELECTION, annotationSelected)).append(")");
        return new String(buff);
    }

    private String getOITAddStampString(Annotation annotation, String stampName, HighlightType highlightType, Range annotationRange, boolean annotationSelected) {
        // Starts the stamp options object, for example {"name":"ODSharedIcon_Pointer_Selected"}.
        StringBuffer buff = new StringBuffer("OIT.highlights.addStamp({\""
                + "name\":\"" + stampName + "\""
        );

        // Pointers are faded to 0.33 opacity while a new annotation is being created, and for
        // every unselected annotation while one is selected.
        if (annotationRenderingMode == AnnotationRenderingMode.ANNOTATION_BEING_CREATED
                        || (annotationRenderingMode == AnnotationRenderingMode.ONE_SELECTED && !annotationSelected)) {
                buff.append(",\"opacity\":" + 0.33);
        }

        buff.append("},");

        buff.append(annotationRange.toString()).append(",");
        buff.append(getOITPropertiesString(annotation, highlightType, annotationSelected)).append(")");
        return new String(buff);
    }

    /**
     * Modes other than ONE_SELECTED and ANNOTATION_BEING_CREATED keep the normal style.
     */
    private String getOITHighlightStyleString(boolean annotationSelected) {

        //  Assume that the default style is "rendering all annotations" style
        String style = STYLE_ANNOTATION_NORMAL_RENDERING;

        //  Deviate if we're currently having a single selected annotation
        switch(annotationRenderingMode) {

            case ONE_SELECTED:

                // we must use the "selected annotation" style for the annotation being selected, and "unselected annotation" style for all others
                style = annotationSelected ? STYLE_ANNOTATION_SELECTED_ANNOTATION : STYLE_ANNOTATION_UNSELECTED_ANNOTATION;
                break;

            //  existing annotations use the "unselected annotation" style while a new annotation is being created
            case ANNOTATION_BEING_CREATED:
                style = STYLE_ANNOTATION_UNSELECTED_ANNOTATION;
                break;
        }

        return style;
    }

    /**
     * Builds the properties JSON stored on each highlight. selectAnnotationFromHighlightClick
     * reads annotationID back from it when a highlight is tapped. isSelection or isPointer marks
     * which of the two highlights it is.
     */
    private String getOITPropertiesString(Annotation annotation, HighlightType highlightType, boolean annotationSelected) {

        StringBuffer propertiesStringBuff = new StringBuffer("{\"annotationID\":\"").append(annotation.getAnnotationId()).append("\",\"isAnnotation\":true");
        switch (highlightType) {
            case SELECTION:
                propertiesStringBuff.append(",\"isSelection\":true");
                break;
            case POINTER:
                propertiesStringBuff.append(",\"isPointer\":true");
                break;
        }

        propertiesStringBuff.append("}");
        return new String(propertiesStringBuff);
    }

    /**
     * Called twice per drawn annotation, once for the selection id and once for the pointer id. It
     * creates the record for the annotation on the first call and fills the matching slot each
     * time.
     */
    private void highlightAdded(String annotationId, int highlightTypeInt, int highlightId) {
        HighlightType highlightType = HighlightType.fromIntValue(highlightTypeInt);
        log(highlightType + " highlight drawn, Highlight id = " + highlightId);

        AnnotationHighlights annotationHighlights = allAnnotationHighlights.get(annotationId);

        if (annotationHighlights == null) {
            annotationHighlights = new AnnotationHighlights(annotationId);
        }

        annotationHighlights.setHighlightId(highlightType, highlightId);
        allAnnotationHighlights.put(annotationId, annotationHighlights);

        // want to stop both highlights from turning into editable, dragable "annotations" in OIT
        callJavaScriptFunction("OIT.highlights.setOptions(" + highlightId + "," + FIX_HIGHLIGHT_OPTIONS_STRING + ")");

        // When the preview was opened from a conversation message, the linked annotation is
        // selected as soon as its selection highlight id (a value above -1) has been recorded.
        if (invokedFromConvChatAnnotation != null
                && StringUtils.equals(annotationId, invokedFromConvChatAnnotation.getAnnotationId())) {

            if (annotationHighlights.getSelectionHighlightID() > -1) {
                closeAnnotationsLoadingDialog();
                currentlySelectedAnnotation = invokedFromConvChatAnnotation;

                annotationRenderingMode = AnnotationRenderingMode.ONE_SELECTED;
                selectOrUnselectAnnotationChild(invokedFromConvChatAnnotation, false);
                updateAnnotationsStepperButtonsState();

                // Clearing these fields makes the conversation-driven selection run only once.
                invokedFromConvChatAnnotation = null;
                invokedFromConvChatId = null;
                invokedFromConvConversationId = null;
            }
        }
    }

    /*
    removes the pointer highlight (and the selection highlight if removeSelection is true) and renders the annotation again
     */
    private void removeAndRedrawHighlights(AnnotationHighlights annotationHighlights,  boolean removeSelection, boolean annotationSelected) {

        // Removes the old pointer id (and the old selection id when removeSelection is set), then
        // redraws. The new ids replace the old ones in the record when highlightAdded is called
        // back.
        log("removeAndRedrawHighlights");

        if (removeSelection) {
            callJavaScriptFunction("OIT.highlights.remove(" + annotationHighlights.getSelectionHighlightID() + ")");
        }

        callJavaScriptFunction("OIT.highlights.remove(" + annotationHighlights.getPointerHighlightID() + ")");

        // With removeSelection false, only the pointer is redrawn, because drawSelection is passed
        // as false.
        renderSingleAnnotation(retrievedAnnotations.getAnnotation(annotationHighlights.getAnnotationID()), removeSelection, annotationSelected);
    }

    @Override
    protected void moveToPageAnnotationIsOn(Annotation annotationToMoveTo) {
        // OIT pages are 0-based. The page change is reported later through onPageChanged.
        int pageArrayIndex = annotationToMoveTo.getPageNumber() - 1;
        log("moving to page " + pageArrayIndex);
        callJavaScriptFunction("OIT.pages.moveto(" + pageArrayIndex + ");");
    }

    private void selectAnnotationFromHighlightClick(int highlightID, String highlightPropertiesJSONStr) {

        // processingAnnotationTapped drops taps that arrive while one is still being handled.
        if (processingAnnotationTapped)
            // already processing a tap, do nothing
            return;

        processingAnnotationTapped = true;
        String annotationID;

        try {
            final JSONObject highlightPropertiesJSONObj = new JSONObject(highlightPropertiesJSONStr);
            annotationID = (String) highlightPropertiesJSONObj.get("annotationID");

        } catch (JsonParseException jsonParseException) {
            LOGGER.log(Level.SEVERE, "Highlight has malformed properties value : " + highlightPropertiesJSONStr);
            return;
        } catch (JSONException jsonException) {
            LOGGER.log(Level.SEVERE, "Highlight has malformed properties value : " + highlightPropertiesJSONStr);
            return;
        }

        // The annotationID comes from the properties set by getOITPropertiesString.
        selectOrUnselectAnnotation(retrievedAnnotations.getAnnotation(annotationID));
        updateAnnotationsStepperButtonsState();
    }

    @Override
    protected void selectOrUnselectAnnotationChild(Annotation newlySelectedAnnotation, boolean doUnselectOnly) {
        // With a null annotation nothing happens, neither redrawing nor activation.
        if (newlySelectedAnnotation != null) {
            String annotationId = newlySelectedAnnotation.getAnnotationId();

            // re-draw the highlights of all displayed annotations using the selected / unselected style
            for (Annotation annotation : getAnnotationsBeingDisplayed()) {
                AnnotationHighlights highlighsForAnnotation = allAnnotationHighlights.get(annotation.getAnnotationId());

                if (highlighsForAnnotation != null) {
                    // isAnnotationCurrentlySelected will be false for the previously selected annotation - will be true for the newly selected annotation
                    // if doUnselectOnly is true, need to redraw this highlight with unselected style - set isAnnotationCurrentlySelected to false for all, INCLUDING the one we are unselecting
                    removeAndRedrawHighlights(highlighsForAnnotation, true, doUnselectOnly ? false : isAnnotationCurrentlySelected(annotation.getAnnotationId()));
                }
            }

            // deactivate / activate the selectionHighlight for the new selected Annotation
            AnnotationHighlights newlySelectedAnnotationHighlights = allAnnotationHighlights.get(annotationId);

            if (newlySelectedAnnotationHighlights != null) {
                int selectionHighlightID = newlySelectedAnnotationHighlights.getSelectionHighlightID();

                // Unselecting only deactivates the highlight; it does not change page and does not
                // fetch the chat.
                if (doUnselectOnly) {
                    // unselecting an annotation - need to deactive the highlight without navigating to the page and without showing the popup
                    callJavaScriptFunction("OIT.highlights.deactivate(" + selectionHighlightID + ")");
                } else {
                    // selecting an annotation

                    // move to the page the newly selected annotation is on...
                    moveToPageAnnotationIsOn(newlySelectedAnnotation);

                    // ... then activate the highlight on the currently selected annotation
                    log("Activating highlight");

                    callJavaScriptFunction("OIT.highlights.activate(" + selectionHighlightID + ")");

                    // now fetch the chat associated with the annotation and display the chat panel
                    log("Getting chat information for the selected highlight");
                    // The chat comes back over the event bus to onChatRetrieved, which matches it
                    // against this annotation's message id before asking for the highlight
                    // position.
                    GetAnnotationChatTask.execute(newlySelectedAnnotation.getMessageID());
                }
            }
        }
    }

    /**
     * Stores the target first, so that onPageChanged can finish the selection after a page move.
     */
    @Override
    protected void annotationStepperNavigationChild(List<Annotation> annotationsBeingDisplayed, Annotation nextAnnotation, int nextIndex) {

        this.nextAnnotation = nextAnnotation;
        this.nextIndex = nextIndex;

        // Compares 0-based pages. If the target is on the current page, it is selected
        // immediately; otherwise selection waits for onPageChanged, except for Excel files.
        if (currentPage != nextAnnotation.getPageNumber() - 1) {
            // the annotation to selected is on a different page
            log ("Next annotation is on a different page, moving to that page");
            moveToPageAnnotationIsOn(nextAnnotation);

            if (excelFile) {
                log("Excel file: select the annotation without waiting for the page to have changed");
                selectNextAnnotation();
            }

        } else {
            //  we are already on the correct page.
            log ("Next annotation is on the current page, selecting the annotation");
            selectNextAnnotation();
        }
    }

    /**
     * Does nothing when no stepper target is pending. After selecting, it updates the stepper with
     * the list size and target index and then clears the target, so a later page change cannot
     * select it again.
     */
    private void selectNextAnnotation() {

        if (nextAnnotation != null && nextIndex > -1) {
            List<Annotation> annotationsBeingDisplayed = getAnnotationsBeingDisplayed();
            selectOrUnselectAnnotation(nextAnnotation);
            updateAnnotationsStepperButtonsState(annotationsBeingDisplayed.size(), nextIndex);

            nextAnnotation = null;
            nextIndex = -1;
        }
    }

    @Override
    protected void hideAnnotations() {
        // remove all highlights
        callJavaScriptFunction("OIT.highlights.clear()");
        // Replacing the map drops every stored highlight id, matching the cleared page.
        allAnnotationHighlights = new HashMap<>();
    }

    @Override
    protected void enterCreateAnnotationModeChild(boolean newAnnotationBeingCreated, boolean pushPin) {

        // Taps on existing highlights stop selecting annotations while one is being drawn;
        // exitCreateAnnotationModeChild reattaches this listener.
        callJavaScriptFunction("OIT.highlights.removeEventListener('touchend', " + HIGHLIGHT_SELECTED_EVENT_FUNCTION + ")");

        // Set the selection mode and attach a listener that'll fire when an annotation is created
        if (pushPin) {
            callJavaScriptFunction("OIT.document.addEventListener('select', " + PUSHPIN_ANNOTATION_POINT_SELECTED_EVENT_FUNCTION_NAME + ")");

            // Only when a create mode was already active is the other drawing listener removed, so
            // that switching between pushpin and rectangle leaves just one active.
            if (newAnnotationBeingCreated) {
                callJavaScriptFunction("OIT.highlights.removeEventListener('add', " + RECTANGLE_ANNOTATION_DRAWN_EVENT_FUNCTION_NAME + ")");
            }
        } else {
            callJavaScriptFunction("OIT.highlights.addEventListener('add', " + RECTANGLE_ANNOTATION_DRAWN_EVENT_FUNCTION_NAME + ")");

            if (newAnnotationBeingCreated) {
                callJavaScriptFunction("OIT.document.removeEventListener('select', " + PUSHPIN_ANNOTATION_POINT_SELECTED_EVENT_FUNCTION_NAME + ")");
            }
        }

        // Excel sheets are annotated by cell range and other documents by rectangle.
        String selectionModeOITParameter = this.excelFile ? "cell" : "rect";
        callJavaScriptFunction("OIT.document.selectionMode(\'" + selectionModeOITParameter + "\')");

        // Builds
        // window.AnnotationsJSI.autoHighlightResult(OIT.highlights.autoHighlight('selection',{"sticky":true,"style":"...","properties":{"isPendingAnnotation":true}})).
        // The isPendingAnnotation property is what onNewRectangleAnnotationAreaSelected checks
        // for.
        StringBuffer autoHighlightJsSB = new StringBuffer("window.AnnotationsJSI.autoHighlightResult(OIT.highlights.autoHighlight('selection',{\"sticky\":true,\"style\":\"") ;
        if (pushPin) {
            // The pushpin style is fully transparent with a 0px border, while the rectangle style
            // is a translucent green fill.
            autoHighlightJsSB.append(STYLE_CREATING_PUSHPIN_ANNOTATION + "\"");
        } else {
            autoHighlightJsSB.append(STYLE_CREATING_RECTANGLE_ANNOTATION + "\"");
        }
        autoHighlightJsSB.append(",\"properties\":{\"isPendingAnnotation\":true}}))");

        callJavaScriptFunction(autoHighlightJsSB.toString());
    }

    @Override
    protected void cancelNewlyDrawnAnnotation() {
        // Only removes the drawn highlight; event listeners and the selection mode are left as
        // they are.
        removeCurrentlyDrawnHighlight();
    }

    private void removeCurrentlyDrawnHighlight() {
        if (mNewAnnotation != null) {
            int drawnAnnotationID = mNewAnnotation.getDrawnAnnotationId();

            // A drawn id of -1 or below means nothing was recorded to remove.
            if (drawnAnnotationID > -1) {
                callJavaScriptFunction("OIT.highlights.remove(" + drawnAnnotationID + ")");
            }
        }
    }

    @Override
    protected void exitCreateAnnotationModeChild() {

        // Removes the pending highlight, restores tap selection, detaches both drawing listeners,
        // returns OIT to text selection, and turns automatic highlighting off with
        // autoHighlight(0).
        removeCurrentlyDrawnHighlight();

        callJavaScriptFunction("OIT.highlights.addEventListener('touchend', " + HIGHLIGHT_SELECTED_EVENT_FUNCTION + ")");
        callJavaScriptFunction("OIT.document.removeEventListener('select', " + PUSHPIN_ANNOTATION_POINT_SELECTED_EVENT_FUNCTION_NAME + ")");
        callJavaScriptFunction("OIT.highlights.removeEventListener('add', " + RECTANGLE_ANNOTATION_DRAWN_EVENT_FUNCTION_NAME + ")");
        callJavaScriptFunction("OIT.document.selectionMode(\"text\")");
        //clear the automatic highlight
        callJavaScriptFunction("OIT.highlights.autoHighlight(0)");
    }

    @Override
    protected void updateThumbnailAdapter() {
        // The adapter may be null; notifying it makes the thumbnails refresh.
        if (thumbnailsAdapter != null) {
            thumbnailsAdapter.notifyDataSetChanged();
        }
    }

    private void newAnnotationHighlightDrawn(int annotationType, int highlightId,  String rangeJSONStr) {

        final JSONObject jsonObjRange;
        int pageNum;

        try {

            jsonObjRange = new JSONObject(rangeJSONStr);
            // The range page is 0-based. For example, page 0 in the range becomes annotation page
            // 1.
            pageNum = jsonObjRange.getInt("page") + 1;   // page numbers in the annotations are 1 relative

            final AnnotationInfoOIT newAnnotationInfo = generateAnnotationInfoFromRange(jsonObjRange, true);

            // A pushpin keeps only its top-left corner: a drawn range of left 720 and top 1440
            // becomes left 720, top 1440, right 720, bottom 1440.
            if (annotationType == NEW_PUSHPIN_ANNOTATION) {
                newAnnotationInfo.setBottom(newAnnotationInfo.getTop());
                newAnnotationInfo.setRight(newAnnotationInfo.getLeft());
            }

            // Both branches show the same post UI. The only difference is that non-OIT storage
            // first converts the info in place to bitmap form, passing 100 for the scaled left and
            // top.
            if (getAnnotationInfoStorageFormat() == AnnotationInfoFormat.OIT) {
                showNewAnnotationPostUI(webView, highlightId, pageNum, newAnnotationInfo);
            } else {
                //convert the OIT form annotation info to Bitmap form
                int pageScaledLeft = 100;
                int pageScaledTop = 100;

                AnnotationUtils.convertToBitmapAnnotationInfo(newAnnotationInfo, pageScaledLeft, pageScaledTop);
                showNewAnnotationPostUI(webView, highlightId, pageNum, newAnnotationInfo);
            }

        } catch (JsonParseException jsonParseException) {
            LOGGER.log(Level.SEVERE, "Created annotation has malformed range value : range = " + rangeJSONStr);
        } catch (JSONException jsonException) {
            LOGGER.log(Level.SEVERE, "Created annotation has malformed range value : range = " + rangeJSONStr);
        }
    }

    /**
     * Reads a cell range from r1, r2, c1 and c2, or a rectangle from top, bottom, left and right.
     * Pixel values are converted to twips with the page's dpi, while other units are kept as
     * given. The constructor takes left, top, right and bottom, so a cell range with r1 2, r2 5,
     * c1 1, c2 3 becomes (1, 2, 3, 5).
     */
    private AnnotationInfoOIT generateAnnotationInfoFromRange(JSONObject rangeJSONObj, boolean isRectangle) throws JSONException {
        AnnotationType annotationType;
        // Cell ranges are recognized by their type text regardless of isRectangle. isRectangle
        // only chooses between rectangle and pushpin.
        if (StringUtils.equals(rangeJSONObj.getString("type"), "cell")) {
            annotationType = AnnotationType.CELL_RANGE;
        } else if (isRectangle) {
            annotationType = AnnotationType.RECTANGLE;
        } else {
            annotationType = AnnotationType.PUSHPIN;
        }

        int sheetNumberAnnotatedOn = rangeJSONObj.getInt("section");
        int pageNumberAnnotatedOn = rangeJSONObj.getInt("page");
        AnnotationInfoOIT newAnnotationInfo;

        // the DPI of the page annotated on is used when converting the range values to twips
        final Integer[] pageInfo = retrievedAnnotations.getPageInfo(pageNumberAnnotatedOn);
        int dpi = (pageInfo != null && pageInfo.length > 2) ? pageInfo[2] : 96;

        int rect1 = rangeJSONObj.getInt(annotationType == AnnotationType.CELL_RANGE ? "r1" : "top");
        int rect2 = rangeJSONObj.getInt(annotationType == AnnotationType.CELL_RANGE ? "r2" : "bottom");
        int rect3 = rangeJSONObj.getInt(annotationType == AnnotationType.CELL_RANGE ? "c1" : "left");
        int rect4 = rangeJSONObj.getInt(annotationType == AnnotationType.CELL_RANGE ? "c2" : "right");

        // Values are converted only when units is present and equals px exactly.
        if(rangeJSONObj.has("units") && StringUtils.equals(rangeJSONObj.getString("units"), "px")){
            // if the units returned are in px, convert them to twips so they're consistent with the annotations from the server
            int left = AnnotationUtils.pointsToTwips(rect3, dpi);
            int top = AnnotationUtils.pointsToTwips(rect1, dpi);
            int right = AnnotationUtils.pointsToTwips(rect4, dpi);
            int bottom = AnnotationUtils.pointsToTwips(rect2, dpi);
            newAnnotationInfo = new AnnotationInfoOIT(annotationType, sheetNumberAnnotatedOn, left, top, right, bottom);
        } else {
            // otherwise the range values are used as they are
            newAnnotationInfo = new AnnotationInfoOIT(annotationType, sheetNumberAnnotatedOn, rect3, rect1, rect4, rect2);
        }

        return newAnnotationInfo;
    }

    /**
     * A chat is accepted only while one annotation is selected and its message id matches the chat
     * id, so chats for annotations that have since been unselected are ignored.
     */
    @Subscribe
    public void onChatRetrieved(XChatInfo retrievedChat) {
        log("onChatRetrieved");

        if(annotationRenderingMode == AnnotationRenderingMode.ONE_SELECTED && retrievedChat != null && currentlySelectedAnnotation != null) {

            if (StringUtils.stripToNull(currentlySelectedAnnotation.getMessageID()) != null && StringUtils.equals(currentlySelectedAnnotation.getMessageID(), retrievedChat.ID.toString())) {

                // A chat marked removed goes to handleAnnotationPostRemoved; otherwise the chat is
                // stored and the highlight position is requested to place the popup.
                if (retrievedChat.Removed) {
                    handleAnnotationPostRemoved(retrievedChat);
                } else {

                    currentlySelectedAnnotationChatInfo = retrievedChat;
                    getDOMLocationForSelectedHighlight();

                }
            }
        }
    }

    /**
     * The page evaluates the rectangle function and hands its JSON straight to
     * selectedHighlightPositionObtained on the bridge.
     */
    private void getDOMLocationForSelectedHighlight() {
        log("getDOMLocationForSelectedHighlight : getting the location for the selected highlight");
        callJavaScriptFunction("window.AnnotationsJSI.selectedHighlightPositionObtained(" + GET_SCREEN_RECTANGLE_FOR_ACTIVE_HIGHLIGHT_FUNCTION_NAME +"())");
    }

    /**
     * position is 0-based. A pending conversation-linked annotation takes precedence over a
     * pending stepper target.
     */
    public void onPageChanged(int position) {
        log("OIT Delegate.onPageChanged : position = " +position);
        currentPage = position;

        if(handleInvokedFromConv && invokedFromConvChatAnnotation != null
                && invokedFromConvChatAnnotation.getPageNumber() - 1 == position) {
            //  we need to handle invoking the annotation editing mode to show the annotation we were invoked from conversation for
            log("OIT Delegate.onPageChanged : need to handle being invoked from conv now we are on the correct page");
            enterAnnotationsMode();
            // Cleared only after annotations mode is entered, so a page change to any other page
            // leaves it waiting.
            handleInvokedFromConv = false;
        } else if (nextAnnotation != null && nextIndex > -1) {
            // The stepper target is selected only once its own page is shown.
            if(nextAnnotation.getPageNumber() - 1 == position) {
                log("OIT Delegate.onPageChanged : Need to handle stepper navigation as we have moved to the page it is on");
                selectNextAnnotation();

            }
        }
    }

    /**
     * Runs the selection again for the current annotation. With none selected,
     * selectOrUnselectAnnotationChild does nothing.
     */
    public void onErrorGettingActiveHighlightRect() {
        log("OIT Delegate.onErrorGettingActiveHighlightRect : reselecting the current annotation");

        // re-select the highlight
        selectOrUnselectAnnotationChild(currentlySelectedAnnotation, false);
    }

    protected void showAnnotationText(Annotation currentAnnotation, XChatInfo chatInfo, JSONObject popupPositionJson) {

        // Either places a popup next to the highlight, or posts an AnnotationSelectedEvent with
        // the chat and ends the current selection attempt.
        if(displayAnnotationInPopup()) {
            showChatPopupWindow(currentAnnotation, chatInfo, popupPositionJson);
        } else {
            BusProvider.eventBus().post(new AnnotationSelectedEvent(previewObject, chatInfo));
            resetProcessingAnnotationActions();
        }
    }

    /**
     * Converts the highlight's page-pixel rectangle to screen pixels and opens the popup centred
     * horizontally on it, with its top at the highlight's vertical centre.
     */
    protected void showChatPopupWindow(Annotation annotation, XChatInfo annotationChatInfo, JSONObject highlightPositionJSON) {

        log("showChatPopupWindow : highlightPositionJSON = " + highlightPositionJSON.toString());

        this.initPopupWindow(annotationChatInfo);

        // we have valid highlight position
        if (highlightPositionJSON != null) {
            try {
                final int webViewTopLeft[] = new int[2];
                webView.getLocationOnScreen(webViewTopLeft);

                final int widthPixels = highlightPositionJSON.getInt("width");
                final int heightPixels = highlightPositionJSON.getInt("height");
                final int leftPixels = highlightPositionJSON.getInt("left");
                final int topPixels = highlightPositionJSON.getInt("top");

                final Resources resources = activity.getResources();
                final DisplayMetrics metrics = resources.getDisplayMetrics();
                // For example, with density 2.0, a highlight at left 50, top 100, width 80 and
                // height 40, and a WebView at screen (0, 200): the rectangle becomes (100, 400)
                // sized 160 by 80, its centre is (180, 440), and a 300-wide popup starts at x 30.
                float density = metrics.density;

                // webview coords are scaled to be relative to the webview, convert them to absolute screen co-ords
                int width = Math.round(widthPixels * density);
                int height = Math.round(heightPixels * density);
                int left = Math.round(leftPixels * density);
                int top = Math.round(topPixels * density);

                int annotationHighlightRectXPos = left + webViewTopLeft[0];
                int annotationHighlightRectYPos = top + webViewTopLeft[1];

                int annotationHighlightCentreIshXPos = annotationHighlightRectXPos + (width / 2);
                int annotationHighlightCentreIshYPos = annotationHighlightRectYPos + (height / 2);

                // Uses the popup width set up by initPopupWindow.
                int annotationPopupWindowTopLeftXPos = annotationHighlightCentreIshXPos - (mPopupWindow.getWidth() / 2);

                // reselect the annotation one more time in case we're unselecting it/switching annotations
                // (as the JavascriptInterface may be run on a different thread, if the user has switched to another annotation
                // between this method being invoked and the time popup window should be displayed, the popup must not be displayed)
                if (annotationRenderingMode == AnnotationRenderingMode.ONE_SELECTED && currentlySelectedAnnotation != null &&
                        StringUtils.equals(currentlySelectedAnnotation.getAnnotationId(), annotation.getAnnotationId())) {
                    // Gravity TOP | START makes the given x and y the popup's top-left corner.
                    showAnnotationsPopupWindow(webView, Gravity.TOP | Gravity.START, annotationPopupWindowTopLeftXPos, annotationHighlightCentreIshYPos);
                } else {
                    log("showChatPopupWindow : the annotation is no longer selected or another annotation is selected, do not show the popup for that annotation");
                }
            } catch (JSONException e) {
                // A missing key in the position JSON ends the selection attempt without a popup.
                LOGGER.log(Level.SEVERE, "Selected highlights DOM positioning is invalid does not have 'left' and/or 'bottom' ");
                resetProcessingAnnotationActions();
            }

        } else {
            log("OIT.showChatPopupWindow | fallback case when highlightPositionJSON is null, which should never occur");
            resetProcessingAnnotationActions();
        }
    }

    /**
     * Chooses the stamp defined in defineStamps that matches the annotation's selected state.
     */
    private String getStampNameForPointer(boolean isAnnotationSelected) {
        if (isAnnotationSelected) {
            return POINTER_SELECTED_STAMP_NAME;
        } else {
            return POINTER_UNSELECTED_STAMP_NAME;
        }
    }
}
