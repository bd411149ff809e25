/*
 * Shows an item's SVG rendition in a WebView, with double-tap and pinch zoom, OIT annotations and
 * coach marks. onCreate registers with the event bus and takes the download key from the preview
 * object. onViewCreated finds the views, configures the WebView and its touch handling, sets up
 * annotations, and only then starts the SVG download with this fragment as the target. onSVGLoaded
 * puts the markup into the WebView, marks the preview as loaded, tells the controller and shows
 * the coach marks. onSVGLoadError fills the boilerplate from the error's resource ids and shows it
 * in place of the WebView.
 */
package com.oracle.ccs.documents.android.preview.document.html.svg;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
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
import com.oracle.ccs.documents.android.preview.document.annotations.oit.AnnotationsRendererDelegateOIT;
import com.oracle.ccs.documents.android.preview.document.bitmap.BitmapPreviewUtils;
import com.oracle.ccs.documents.android.preview.document.bitmap.DownloadingFileKey;
import com.oracle.ccs.documents.android.preview.document.bitmap.general.PreviewRequestManager;
import com.oracle.ccs.documents.android.preview.document.html.HTML5PreviewUtils;
import com.oracle.ccs.documents.android.ui.BoilerplateView;
import com.oracle.ccs.documents.android.ui.CheckerboardDrawable;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.AdvancedFragment;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.application.preferences.InternalPreference;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.AnnotationInfoFormat;
import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.File;

import org.apache.commons.lang3.StringUtils;

public class PreviewFragmentHTMLSVG extends AbstractPreviewFragmentDocument implements CoachMarkSupportCallback, DownloadSVGRenditionStreamTaskHTMLPreview.SVGDownloadTarget {
    private static final String LOG_PREFIX = "[svg preview] ";
    private static final Logger LOGGER = LogUtil.getLogger(PreviewFragmentHTMLSVG.class);
    private static final ApplicationPreferencesCache s_applicationPreferencesCache = ApplicationPreferencesCache.instanceOf();

    private ProgressBar progressBar = null;

    // views related to the main svg preview
    private WebView webView;
    /**
     * True while the document is at the fit-to-screen zoom. Double-tap toggles it, and pinching
     * clears it so that the next double-tap returns to fit.
     */
    private boolean zoomedScaleToFit = true;
    /**
     * Stays null until showCoachMarks first displays the marks; after that, being non-null stops
     * them from being shown again.
     */
    private CoachMarkManager coachMarkManager;

    private BoilerplateView boilerplateView;
    /**
     * Starts as a generic creation error in onViewCreated and is overwritten by onSVGLoadError
     * when an error is known.
     */
    private BoilerplateView.SimpleBoilerplateViewData boilerplateData;

    /**
     * Cached in onCreate so that the download and the PreviewRequestManager registration in
     * onResume use the same key.
     */
    private DownloadingFileKey downloadingFileKey;

    public PreviewFragmentHTMLSVG() {
    }

    /**
     * Every value is stored in the arguments Bundle, which Android keeps when it recreates the
     * fragment.
     */
    public static PreviewFragmentHTMLSVG newInstance(final PreviewObject previewObject, final RequestContext requestContext, final boolean invokedFromDam, final CollectionFolder damCollectionFolder, final long chatId, final String conversationId, final boolean invokedFromChatAnnotation, final boolean isInAnnotationsMode) {
        final PreviewFragmentHTMLSVG previewFragmentHTMLSVG = new PreviewFragmentHTMLSVG();
        final Bundle arguments = new Bundle();
        arguments.putSerializable("oracle.wcc.intent.extra.EXTRA_PREVIEW_OBJECT", previewObject);
        arguments.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
        arguments.putBoolean("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM", invokedFromDam);
        arguments.putSerializable("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM_COLLECTION", damCollectionFolder);
        arguments.putLong("osn.intent.chat.id", chatId);
        arguments.putString("osn.intent.conversation.id", conversationId);
        arguments.putBoolean("osn.intent.chat.annotation", invokedFromChatAnnotation);
        arguments.putBoolean("EXTRA_IS_IN_ANNOTATIONS_MODE", isInAnnotationsMode);
        previewFragmentHTMLSVG.setArguments(arguments);
        return previewFragmentHTMLSVG;
    }

    private static boolean isVerboseLog() {
        // Reads the debug preference on every call, so turning it on takes effect without
        // recreating the fragment.
        return s_applicationPreferencesCache.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_SVG_PREVIEW);
    }

    static void log(final String message) {
        // Package-private, so other classes in this package can log under the same prefix and
        // switch.
        if (isVerboseLog()) {
            LOGGER.info(LOG_PREFIX + message);
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("PreviewFragmentSVG : onCreate");
        BusProvider.eventBus().register(this);
        // Read after super.onCreate, which must have made previewObject available.
        downloadingFileKey = previewObject.getDownloadingFileKey();
        log("PreviewFragmentSVG : Preview is for file " + previewObject.getName());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        log("PreviewFragmentSVG : onCreateView");
        // Declares an options menu; onSVGLoaded invalidates it once the content is ready.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.file_preview_fragment_html5, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        log("PreviewFragmentSVG : onViewCreated");

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        boilerplateView = view.findViewById(android.R.id.empty);
        boilerplateData = new BoilerplateView.SimpleBoilerplateViewData();
        // A default error is prepared before loading starts, so showBoilerplate has content even
        // when onSVGLoadError gets a null error.
        boilerplateData.setBoilerplateContent(R.drawable.boilerplate_error, getString(R.string.document_preview_boilerplate_error, getString(R.string.document_preview_creation_error)));
        boilerplateView.setData(boilerplateData);

        webView = (WebView) view.findViewById(R.id.document_preview_view);
        webView.setBackground(new CheckerboardDrawable(R.dimen.checkerboard_square_size_file_preview));

        // webView must be assigned before createAnnotationsRendererDelegate is called, because
        // that method hands the WebView to the OIT delegate.
        initMainPreviewViews(view);
        createAndSetupAnnotationsObjects(view);

        // Started last because both download callbacks use webView, progressBar and
        // boilerplateView, which are set above.
        DownloadSVGRenditionStreamTaskHTMLPreview.createAndExecute(downloadingFileKey, previewObject.isDocsItem(), requestContext, this);
    }

    private void initMainPreviewViews(View view) {

        final WebSettings webSettings = webView.getSettings();
        // JavaScript is required for the OIT.document.zoom calls made on double-tap.
        webSettings.setJavaScriptEnabled(true);
        log("WebView Version:" + webSettings.getUserAgentString());
        AdvancedFragment.advancedWebViewSettings(getActivity(), webView);

        // allow pinch to zoom
        webSettings.setBuiltInZoomControls(true);
        // enable DomStorage
        webSettings.setDomStorageEnabled(true);

        // Alert, confirm and prompt dialogs from page scripts are logged and cancelled; returning
        // true tells the WebView they were handled, so no dialog appears.
        webView.setWebChromeClient(new WebChromeClient() {

            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                LOGGER.log(Level.WARNING, "onJsAlert " + message);
                result.cancel();
                return true;
            }

            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                LOGGER.log(Level.WARNING, "onJsConfirm " + message);
                result.cancel();
                return true;
            }

            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                LOGGER.log(Level.WARNING, "onJsPrompt " + message);
                result.cancel();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress)  {
                super.onProgressChanged(view, progress);
                // Reports loading at 100 percent; contentLoaded is also called from onSVGLoaded
                // and showBoilerplate, so it can run more than once per load.
                if (progress == 100) {
                    filePreviewFragmentController.contentLoaded();
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Annotations feature (in OIT)...
                // A console message about getBoundingClientRect means the active highlight rect could not be obtained...
                final String msg = consoleMessage.message();
                // Matches on the text of the console message only, so any message containing this
                // function name triggers the handling.
                if (StringUtils.contains(msg, "getBoundingClientRect")) {
                    final FragmentActivity activity = PreviewFragmentHTMLSVG.this.getActivity();
                    if (activity != null) {
                        // The activity null check skips the handling when the fragment is
                        // detached; runOnUiThread puts the delegate call on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (PreviewFragmentHTMLSVG.this.annotationsRendererDelegate != null) {
                                    // The cast relies on createAnnotationsRendererDelegate, which
                                    // always builds an AnnotationsRendererDelegateOIT.
                                    final AnnotationsRendererDelegateOIT annotationsRendererDelegateOIT = (AnnotationsRendererDelegateOIT) PreviewFragmentHTMLSVG.this.annotationsRendererDelegate;
                                    annotationsRendererDelegateOIT.onErrorGettingActiveHighlightRect();
                                }
                            }
                        });
                    }
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });

        final GestureDetector mainWebViewGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false here means onTouch returns false for ordinary touches, so the
                // WebView still scrolls and zooms on its own.
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // Example: at fit, a double-tap runs OIT.document.zoom(OIT.document.zoom()*2), so
                // a zoom of 1 becomes 2, and clears the flag; the next double-tap restores the
                // 'mobile' fit and sets it again.
                if (zoomedScaleToFit) {
                    zoomedScaleToFit = false;
                    // Scale the current zoom by 2X...
                    HTML5PreviewUtils.callJavaScriptFunction(webView, true, "OIT.document.zoom(OIT.document.zoom()*2)");
                } else {
                    zoomedScaleToFit = true;
                    // Zoom to fit screen...
                    HTML5PreviewUtils.callJavaScriptFunction(webView, true, "OIT.document.zoom('mobile')");
                }
                // Consuming the double-tap keeps the WebView from also reacting to it.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                return false;
            }

        });

        final ScaleGestureDetector mainWebViewScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                log("ScaleGestureDetector.onScaleBegin");
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                log("ScaleGestureDetector.onScaleEnd");
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                log("ScaleGestureDetector.onScale | scaleFactor = "+ detector.getScaleFactor());
                // The actual pinch zoom is done by the WebView's built-in zoom; this only records
                // that the view is no longer at fit.
                zoomedScaleToFit = false;
                // Returning false leaves the gesture unconsumed, so the detector keeps measuring
                // the scale factor from the start of the pinch.
                return false;
            }

        });

        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Double-tap or scale to zoom...
                boolean gestureDetectorCalled = mainWebViewGestureDetector.onTouchEvent(event);
                mainWebViewScaleGestureDetector.onTouchEvent(event);
                return gestureDetectorCalled;
            }

        });
    }

    @Override
    protected AnnotationsRendererDelegate createAnnotationsRendererDelegate() {
        // Binds the OIT delegate to this fragment's main WebView and to the controller's layout
        // options, with bitmap as the annotation info format.
        return new AnnotationsRendererDelegateOIT(
                getActivity(),
                this,
                webView,
                false,
                previewActivityInterface,
                previewObject,
                null,
                previewBannersContainer,
                null,
                null,
                filePreviewFragmentController.isDisplayPropertiesInPreview(),
                filePreviewFragmentController.isBottomToolbarUsed(),
                AnnotationInfoFormat.BITMAP);
    }

    public void showing() {
        // Before the preview loads, the coach marks are shown by onSVGLoaded instead.
        if (previewLoaded) {
            // On a page change, show the coach marks only if the preview is already loaded...
            showCoachMarks();
        }
    }

    @Override
    public void hiding() {
    }

    @Override
    public void onResume() {
        super.onResume();
        log("PreviewFragmentSVG : onResume");
        // Registered here and unregistered in onPause, so the request registration lasts only
        // while the fragment is resumed.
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
        PreviewRequestManager.instance().unregister(this);
        if (previewActivityInterface != null) {
            previewActivityInterface.unregisterForHUDEvents(this);
        }
    }

    private void showCoachMarks() {
        // Shows the marks at most once per fragment instance, and only when CoachMarkManager says
        // the preference still requires them.
        if (coachMarkManager == null && CoachMarkManager.isCoachMarksRequired(getActivity(), getCoachMarkPreferenceKey())) {
            final List<Target> targets = getCoachMarkTargets();
            coachMarkManager = new CoachMarkManager(this, CoachMarkManager.AddViewLocationEnum.ADD_TO_DECOR);
            coachMarkManager.addCoachMarkContainerView(true, targets, getCoachMarkPreferenceKey());
            coachMarkManager.displayCoachMarks();
        }
    }

    @Override
    public void onCoachMarksDismissed() {
    }

    private String getCoachMarkPreferenceKey() {
        return InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_DOCS_FILE_PREVIEW_TUTORIAL.getId();
    }

    private List<Target> getCoachMarkTargets() {
        final List<Target> targets = new ArrayList<>();
        // A single centered hint with the zoom-in image, its text positioned below the image, and
        // 3.0f passed as the final value.
        targets.add(new CenterTarget(getString(R.string.coach_marks_file_preview_center), CenterTarget.TextToImagePositioningEnum.BOTTOM, R.drawable.coach_mark_zoom_in, 3.0f));
        return targets;
    }

    @Override
    public boolean previewerSupportsAnnotationsOnFile(CaasItem caasItem) {
        // Annotations are supported for every CaasItem and, in the overload below, for every File.
        return true;
    }

    @Override
    public boolean previewerSupportsAnnotationsOnFile(File file) {
        return true;
    }

    @Override
    public Activity getCoachMarkActivity() {
        return getActivity();
    }

    /**
     * Only logs page, error and request events; it does not change how pages load.
     */
    private class PreviewWebViewClient extends WebViewClient {

        PreviewWebViewClient() { }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            log("onReceivedHttpAuthRequest, host = " + host + " realm = " + realm);
        }

        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            log("onPageFinished, url = " + url);
        }

        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            log("onPageStarted "+url);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            log("onReceivedError:"+error.getErrorCode()+":"+error.getDescription());
        }

        public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse error) {
            log("onReceivedHttpError:"+error.getStatusCode()+":"+error.getReasonPhrase());
        }

        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {

            log("shouldInterceptRequest"+request.getUrl().toString());

            // Returning null lets the WebView load the request itself.
            return null;
        }

    }

    @Override
    public void onSVGLoaded(final String file) {

        // With null text the WebView and progress bar are left as they are, but the preview is
        // still marked loaded and the controller is told.
        if (file != null) {
            // A null base URL with the SVG MIME type and UTF-8 encoding renders the downloaded
            // markup directly.
            webView.loadDataWithBaseURL(null, file, "image/svg+xml", "UTF-8", null);
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        // Set before showCoachMarks, and lets later calls to showing() display the coach marks.
        previewLoaded = true;

        if (filePreviewFragmentController != null) {
            filePreviewFragmentController.contentLoaded();
        }
        showCoachMarks();

        final FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            // Rebuilds the options menu now that the preview is loaded.
            fragmentActivity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onSVGLoadError(BitmapPreviewUtils.PreviewError previewError) {
        // When the error is null, the default creation-error content set in onViewCreated is kept.
        if (previewError != null) {

            final int[] boilerplateResourceIds = BitmapPreviewUtils.getPreviewBoilerplateResourceIds(previewError);

            // Only indices 0, 2 and 3 are used: the icon, a text format, and the error string that
            // fills that format.
            final int boilerplateIconID = boilerplateResourceIds[0];
            final int boilerplateTextID = boilerplateResourceIds[2];
            final int boilerplateErrorID = boilerplateResourceIds[3];

            boilerplateView.setVisibility(View.VISIBLE);
            boilerplateData.setBoilerplateContent(boilerplateIconID, getString(boilerplateTextID, getString(boilerplateErrorID)));
        }

        showBoilerplate();
    }

    protected void showBoilerplate() {
        // Hides the progress bar and WebView, shows the error view, and notifies the controller
        // that loading has finished.
        filePreviewFragmentController.contentLoaded();
        progressBar.setVisibility(View.GONE); // loading completed
        boilerplateView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }
}
