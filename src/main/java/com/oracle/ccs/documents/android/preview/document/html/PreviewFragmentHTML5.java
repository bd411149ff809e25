/*
 * Shows a server-rendered HTML5 preview of a document in a WebView driven by the OIT JavaScript
 * API, with a bar of per-page thumbnail WebViews and annotation support. The preview URL comes
 * either from the fragment arguments or from an Otto event after GetHTML5PreviewURLTask asks the
 * server. processHTML5PreviewURL then copies session cookies into the WebView, loads the absolute
 * URL with auth headers and sets up annotations. When the first page finishes loading,
 * PreviewWebViewClient binds OIT events to JavaScriptInterface, whose callbacks post to the UI
 * thread to update page state, thumbnails and the menu. The same client intercepts sub-resource
 * requests, serving fonts, oit.js and oit.css from app assets or a device cache, and fetching
 * same-host resources through one shared OkHttp client that adds auth headers and keeps a
 * host-restricted cookie jar.
 */
package com.oracle.ccs.documents.android.preview.document.html;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.log.ConsoleCrashLog;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.preview.AbstractFilePreviewActivity;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.ccs.documents.android.preview.document.AbstractPreviewFragmentMultipageDocument;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationsRendererDelegate;
import com.oracle.ccs.documents.android.preview.document.annotations.oit.AnnotationsRendererDelegateOIT;
import com.oracle.ccs.documents.android.ui.BoilerplateView;
import com.oracle.ccs.documents.android.util.AuthorizationUtils;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.cache.BasePreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.AdvancedFragment;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Cache;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.AnnotationInfoFormat;
import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.impl.SyncClientImpl;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Preview for html5 files, supports annotations and multiple preview pages with a thumbnail bar.
 * Uses the OIT library.
 */
public class PreviewFragmentHTML5 extends AbstractPreviewFragmentMultipageDocument
{

    private static final Logger LOGGER = LogUtil.getLogger(PreviewFragmentHTML5.class);

    /**
     * JavaScript run once in the main WebView by onPageFinished; it appends a style element to the
     * page head that sets the background of OIT's page-stream element.
     */
    private static final String CUSTOM_BACKGROUND_JS = "var style = document.createElement('style');" +
            " style.innerHTML = '.oit-pagestream { background: #f2f2f2 }';" +
            " document.head.appendChild(style);";

    /**
     * Shared preferences cache behind the static switches isVerboseLog, noLocalResources and
     * useCache; each switch reads it on every call.
     */
    private static final ApplicationPreferencesCache s_applicationPreferencesCache = ApplicationPreferencesCache.instanceOf();

    //internal code that stores the main URL, the URL needed to run this previewer
    private String mainPreviewURL = null;

    private WebView mainPreviewWebView;
    /**
     * Client of the main WebView; setupAndLoadURLintoWebView stores the absolute page URL in it so
     * shouldInterceptRequest can let the page request itself through untouched.
     */
    private PreviewWebViewClient mainPreviewWebViewClient;
    private ProgressBar progressBar = null;
    private HTML5PreviewThumbnailsAdapter thumbnailsAdapter;
    private BoilerplateView boilerplateView;
    private BoilerplateView.SimpleBoilerplateViewData boilerplateData;
    private SyncClientImpl syncClient;
    /**
     * Built lazily by PreviewWebViewClient.getResponse on the first intercepted fetch, then reused
     * by the main client and every thumbnail client of this fragment, so they all share one HTTP
     * cache and one cookie jar.
     */
    private OkHttpClient httpClient = null;
    /**
     * Auth and cookie headers captured once on the first getResponse call and reused for the
     * fragment's lifetime; they are attached only to requests whose host is the sync server's
     * host.
     */
    private Headers headers = null;
    private View fragmentView = null;
    /**
     * Set in onCreate by exact string equality against "xls" and "xlsx"; for spreadsheets there is
     * no thumbnail adapter, no page-change listener and no paging.
     */
    private boolean excelFile;
    /**
     * True while the document is at OIT's 'mobile' fit zoom; double tap toggles between fit and
     * doubling the zoom, and any pinch clears it so the next double tap returns to fit.
     */
    private boolean zoomedScaleToFit = true;

    /**
     * Packs the preview object, request context, DAM and chat flags and toolbar flag into the
     * fragment arguments under fixed string keys; onCreate later reads the HTML5 URL key back.
     */
    public static PreviewFragmentHTML5 newInstance(PreviewObject previewObject, RequestContext requestContext,
                                                   boolean invokedFromDam, CollectionFolder collectionFolder,
                                                   long chatContextId, String chatConversationId, boolean isChat,
                                                   boolean fromAnnotations, String html5PreviewUrl,
                                                   boolean bottomToolbarUsed)
    {
        PreviewFragmentHTML5 fragment = new PreviewFragmentHTML5();
        Bundle args = new Bundle();
        args.putSerializable("oracle.wcc.intent.extra.EXTRA_PREVIEW_OBJECT", previewObject);
        args.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
        args.putBoolean("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM", invokedFromDam);
        args.putSerializable("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM_COLLECTION", collectionFolder);
        args.putLong("osn.intent.chat.id", chatContextId);
        args.putString("osn.intent.conversation.id", chatConversationId);
        args.putBoolean("osn.intent.chat.annotation", isChat);
        args.putBoolean("EXTRA_IS_IN_ANNOTATIONS_MODE", fromAnnotations);
        args.putBoolean("EXTRA_DISPLAYING_BOTTOM_TOOLBAR", bottomToolbarUsed);
        // stripToNull turns null, empty and whitespace-only strings into null, so a URL of "  " is
        // not stored and onViewCreated will ask the server for the URL instead.
        if (StringUtils.stripToNull(html5PreviewUrl) != null)
        {
            args.putString("oracle.wcc.intent.extra.EXTRA_PREVIEW_HTML5_URL", html5PreviewUrl);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the other factory but keyed on a content item instead of a PreviewObject, with no
     * DAM flag or collection folder in the arguments.
     */
    public static PreviewFragmentHTML5 newInstance(CaasItem item, RequestContext requestContext, long chatContextId,
                                                   String chatConversationId, boolean isChat, boolean fromAnnotations,
                                                   String html5PreviewUrl, boolean bottomToolbarUsed)
    {
        PreviewFragmentHTML5 fragment = new PreviewFragmentHTML5();
        Bundle args = new Bundle();
        args.putSerializable("oracle.wcc.intent.extra.EXTRA_CAAS_ITEM", item);
        args.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
        args.putLong("osn.intent.chat.id", chatContextId);
        args.putString("osn.intent.conversation.id", chatConversationId);
        args.putBoolean("osn.intent.chat.annotation", isChat);
        args.putBoolean("EXTRA_IS_IN_ANNOTATIONS_MODE", fromAnnotations);
        args.putBoolean("EXTRA_DISPLAYING_BOTTOM_TOOLBAR", bottomToolbarUsed);
        if (StringUtils.stripToNull(html5PreviewUrl) != null)
        {
            args.putString("oracle.wcc.intent.extra.EXTRA_PREVIEW_HTML5_URL", html5PreviewUrl);
        }
        fragment.setArguments(args);
        return fragment;
    }

    private static String LOG_PREFIX = "[html5 preview] ";

    /**
     * Checked by log and by the timing section of getResponse; when false, log drops every message
     * and no response times are summed.
     */
    public static boolean isVerboseLog()
    {
        return s_applicationPreferencesCache.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_HTML5_PREVIEW);
    }

    /**
     * it would be cleaner for the caller to check isVerboseLog() and not call this method, but it makes the call
     * sites very cluttered, so this method writes a log only if the verbose HTML5 preview preference is enabled
     * @param msg Log message
     */
    public static void log(String msg)
    {
        if (isVerboseLog())
        {
            LOGGER.info(LOG_PREFIX + msg);
        }
    }

    /**
     * When this debug preference is on, shouldInterceptRequest stops serving fonts, oit.js and
     * oit.css from the app and lets those requests continue to the server-host checks.
     */
    static boolean noLocalResources()
    {
        return s_applicationPreferencesCache.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_NO_LOCAL_RESOURCES);
    }

    /**
     * Read only while the OkHttp client is being built, so the preference affects a fragment only
     * up to its first intercepted fetch.
     */
    static boolean useCache()
    {
        return s_applicationPreferencesCache.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_HTML5_PREVIEW_CACHE);
    }

    /**
     * Gets the sync client on first use and keeps it; on failure it logs and returns null without
     * remembering the failure, so the next call tries again. Every caller in this fragment checks
     * for null.
     */
    private SyncClientImpl getSyncClient()
    {

        if (syncClient == null)
        {
            try
            {
                // A client of any other type makes the cast throw ClassCastException, which the
                // catch below turns into a null result.
                syncClient = (SyncClientImpl) SyncClientManager.getClient();
            }
            catch(Exception e)
            {
                //let's not crash because we cannot get the sync client
                ConsoleCrashLog.log("Exception getting sync-client:"+e);
            }
        }
        return(syncClient);
    }



    /**
     * Undoes the registration made in onCreate, so URL-obtained and URL-failed events stop
     * reaching this fragment once it is destroyed.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // unregister for otto events
        BusProvider.eventBus()
                   .unregister(this);

    }

    /**
     * Besides keeping the rendered document out of force-dark, forwards the resume to the
     * annotations delegate when one has been created.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // don't apply Dark Mode to the preview itself
        getView().setForceDarkAllowed(false);

        log("onResume");
        if (annotationsRendererDelegate != null)
        {
            annotationsRendererDelegate.onResume();
        }
    }

    /**
     * Registers on the event bus before onViewCreated can start GetHTML5PreviewURLTask, so the
     * reply event has a subscriber; also fixes excelFile, which initMainPreviewViews and the
     * thumbnail code read later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // register for otto events
        BusProvider.eventBus()
                   .register(this);

        // For example an extension of "xlsx" gives true and "docx" gives false.
        excelFile = Arrays.asList("xls","xlsx").contains(previewObject.getFileExtension());

        //Check args
        Bundle args = getArguments();
        // Only the key's presence is checked; when the fragment comes from newInstance, a value
        // found here is never blank.
        if (args.containsKey("oracle.wcc.intent.extra.EXTRA_PREVIEW_HTML5_URL"))
        {
            mainPreviewURL = args.getString("oracle.wcc.intent.extra.EXTRA_PREVIEW_HTML5_URL");
        }
        log("Preview is for file "+previewObject.getName());
    }

    /**
     * Turns on the options menu for this fragment; onFinalPageCountObtained invalidates it once
     * the document has loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.file_preview_fragment_html5, container, false);
    }

    /**
     * Switches to the error view: tells the controller loading has ended, hides the progress bar
     * and main WebView, and for non-spreadsheets hides the thumbnail list. It can be reached from
     * both URL failure and main-WebView load errors, so it may run more than once.
     */
    protected void showBoilerplate()
    {
        filePreviewFragmentController.contentLoaded();
        progressBar.setVisibility(View.GONE);
        boilerplateView.setVisibility(View.VISIBLE);
        mainPreviewWebView.setVisibility(View.GONE);
        if (!excelFile)
        {
            thumbnailsListView.setVisibility(View.GONE);
        }
    }

    /**
     * The order of steps matters: progressBar must be found before initMainPreviewViews, which
     * hides it at once for spreadsheets, and fragmentView must be set before
     * processHTML5PreviewURL passes it to the annotations setup.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        log("onViewCreated");

        initThumbnailBar(view);

        progressBar = view.findViewById(R.id.progress_bar);
        boilerplateView = view.findViewById(android.R.id.empty);
        // Default error text, replaced in onHTML5URLFailedToBeObtainedEvent when the server
        // supplies its own message.
        boilerplateData = new BoilerplateView.SimpleBoilerplateViewData();
        boilerplateData.setBoilerplateContent(R.drawable.boilerplate_error, getString(R.string.document_preview_boilerplate_error, getString(R.string.document_preview_creation_error)));
        boilerplateView.setData(boilerplateData);

        initMainPreviewViews(view);
        // Clears cookies before setupAndLoadURLintoWebView copies in the session cookies, so
        // cookies left from earlier WebView use are not sent with the preview.
        initCookies();
        // Kept because processHTML5PreviewURL may run later, from the event handler, where the
        // view argument is no longer at hand.
        fragmentView = view;

        // Without a usable URL the fragment asks the server and waits for onHTML5URLReturned or
        // onHTML5URLFailedToBeObtainedEvent; otherwise loading starts right away.
        if (StringUtils.stripToNull(mainPreviewURL) == null)
        {
            // we don't have a HTML5 URL supplied, ask the server for it
            GetHTML5PreviewURLTask.createAndExecute(previewObject.getPrefixedId(),
                                                    previewObject.getRevisionId(),
                                                    requestContext, true, previewObject.isDocsItem());
        }
        else
        {
            // a URL was supplied in the arguments
            processHTML5PreviewURL(mainPreviewURL);
        }
    }

    /**
     * Factory method for concrete subtypes to implement annotations
     */
    @Override
    public AnnotationsRendererDelegate createAnnotationsRendererDelegate()
    {
        // Builds the OIT-specific delegate over the main WebView and the thumbnail adapter; the
        // adapter passed is null for spreadsheets because setThumbnailAdapterOnThumbnailList never
        // creates one. handlePageChanged and the console handler cast the delegate back to this
        // type.
        return (AnnotationsRendererDelegate) new AnnotationsRendererDelegateOIT(getActivity(),
                                                                                this,
                                                                                mainPreviewWebView,
                                                                                excelFile,
                                                                                previewActivityInterface,
                                                                                previewObject,
                                                                                thumbnailsAdapter,
                                                                                previewBannersContainer,
                                                                                mBottomSheetBehavior,
                                                                                thumbnailBarTab,
                                                                                filePreviewFragmentController.isDisplayPropertiesInPreview(),
                                                                                filePreviewFragmentController.isBottomToolbarUsed(),
                                                                                AnnotationInfoFormat.OIT);
    }

    /**
     * Configures the main WebView with JavaScript and DOM storage for OIT, a chrome client that
     * silences script dialogs and watches console output, the PreviewWebViewClient, the
     * JSInterface bridge and touch handling for double-tap zoom.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initMainPreviewViews(View view)
    {
        mainPreviewWebView = view.findViewById(R.id.document_preview_view);

        WebSettings mainPreviewWebSettings = mainPreviewWebView.getSettings();
        // Needed because every OIT call and event binding made by this fragment is injected as
        // JavaScript.
        mainPreviewWebSettings.setJavaScriptEnabled(true);

        //log WebView version
        log("WebView Version:"+mainPreviewWebSettings.getUserAgentString());

        // apply the app's advanced WebView settings
        AdvancedFragment.advancedWebViewSettings(this.getActivity(), mainPreviewWebView);

        // pinch to zoom
        mainPreviewWebSettings.setBuiltInZoomControls(true);

        //web storage
        mainPreviewWebSettings.setDomStorageEnabled(true);

        // Chrome client for the main WebView only; thumbnail WebViews are left with the default.
        mainPreviewWebView.setWebChromeClient(new WebChromeClient()
        {
            // Script dialogs are logged and cancelled instead of shown; returning true tells the
            // WebView the dialog was handled, so no system dialog appears.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                LOGGER.log(Level.WARNING, "onJsAlert " + message);
                result.cancel();
                return true;
            }
            // Cancelling makes the page's confirm() call return false.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
            {
                LOGGER.log(Level.WARNING, "onJsConfirm " + message);
                result.cancel();
                return true;
            }
            // Cancelling makes the page's prompt() call return null.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
            {
                LOGGER.log(Level.WARNING, "onJsPrompt " + message);
                result.cancel();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
                // 100 is WebView's full-load progress; showBoilerplate also calls contentLoaded,
                // so the controller can hear of it more than once.
                if (newProgress == 100)
                {
                    filePreviewFragmentController.contentLoaded();
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage)
            {
                String msg = consoleMessage.message();
                // Matching is a plain substring test on the console text, so any message
                // mentioning getBoundingClientRect is taken as the active highlight rect being
                // unavailable.
                if (StringUtils.contains(msg, "getBoundingClientRect"))
                {
                    // this console message is treated as the active highlight rect not being available
                    FragmentActivity activity = getActivity();
                    if (activity != null)
                    {
                        // The delegate is reached on the activity's UI thread, and the null check
                        // runs there because the delegate may not exist yet when the message
                        // arrives.
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (annotationsRendererDelegate != null)
                                {
                                    ((AnnotationsRendererDelegateOIT) annotationsRendererDelegate).onErrorGettingActiveHighlightRect();
                                }
                            }
                        });
                    }
                }
                // The parent returns false, so the WebView still handles the message in its
                // default way.
                return super.onConsoleMessage(consoleMessage);
            }
        });

        //Web View client
        mainPreviewWebViewClient = new PreviewWebViewClient(true, mainPreviewWebView, null);
        // Kept in a field so setupAndLoadURLintoWebView can store the absolute URL in this client
        // before each load.
        mainPreviewWebView.setWebViewClient(mainPreviewWebViewClient);

        // for Excel files we don't get the JavaScript page change event that makes the WebView visible, so we make it visible immediately
        if (excelFile)
        {
            // Depends on progressBar having been looked up in onViewCreated before this method is
            // called.
            progressBar.setVisibility(View.GONE);
            mainPreviewWebView.setVisibility(View.VISIBLE);
        }

        // Set up interface so that JavaScript in the preview can call this class
        mainPreviewWebView.addJavascriptInterface(new JavaScriptInterface(), "JSInterface");

        // Handles double tap on the main preview; its result decides whether the WebView sees the
        // event at all.
        final GestureDetector mainWebViewGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                // totalNumberOfPages is set in onFinalPageCountObtained, to 0 for spreadsheets, so
                // double tap does nothing for them and before loading ends, yet the event is still
                // consumed.
                if (totalNumberOfPages < 1)
                {
                    // not ready for double-tap to zoom yet
                    return true;
                }
                if (zoomedScaleToFit)
                {
                    zoomedScaleToFit = false;
                    // OIT's current zoom is read and doubled in one script call, e.g. a zoom of
                    // 1.5 becomes 3.0.
                    HTML5PreviewUtils.callJavaScriptFunction(mainPreviewWebView, true, "OIT.document.zoom(OIT.document.zoom()*2)");
                }
                else
                {
                    zoomedScaleToFit = true;
                    // Returns to OIT's 'mobile' fit zoom and marks the state as fit again.
                    HTML5PreviewUtils.callJavaScriptFunction(mainPreviewWebView, true, "OIT.document.zoom('mobile')");
                }
                return true;
            }

            // Returning false leaves the down event unconsumed, so the WebView still receives it
            // for its own scrolling and pinch zoom.
            @Override
            public boolean onDown(MotionEvent e)
            {
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                return false;
            }
        });

        // Only watches pinches to clear zoomedScaleToFit; it never consumes events.
        final ScaleGestureDetector mainWebViewScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector)
            {
                log("ScaleGestureDetector.onScaleBegin");
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector)
            {
                log("ScaleGestureDetector.onScaleEnd");
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                log("ScaleGestureDetector.onScale | scaleFactor = " + detector.getScaleFactor());

                // After any pinch the zoom is no longer fit, so the next double tap goes back to
                // 'mobile' rather than doubling again.
                zoomedScaleToFit = false;

                // we only track the scaling here, the WebView does the zooming itself
                return false;
            }
        });

        // Feeds each touch event to both detectors before the WebView sees it.
        mainPreviewWebView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // both detectors see every event, but only the gesture detector decides whether the event is consumed
                boolean consumedByAMainCanvasGesture = mainWebViewGestureDetector.onTouchEvent(event);
                mainWebViewScaleGestureDetector.onTouchEvent(event);

                // A true result keeps the event from the WebView; this happens for double taps,
                // while other events flow on to the WebView.
                return consumedByAMainCanvasGesture;
            }
        });
    }

    /**
     * CookieManager is one instance shared by every WebView in the app, so this clears and enables
     * cookies for all of them, thumbnails included.
     */
    private void initCookies()
    {
        // remove any cached cookies and set cookies to be accepted
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.setAcceptCookie(true);
    }

    /**
     * Spreadsheets are treated as one page with no page picker.
     */
    @Override
    public boolean isMultiPagePreview()
    {
        return(!excelFile);
    }


    /**
     * For spreadsheets no adapter is created, so thumbnailsAdapter stays null and every use of it
     * is guarded by excelFile.
     */
    @Override
    protected void setThumbnailAdapterOnThumbnailList()
    {
        if (!excelFile) // there are no thumbnails for excel files, we will hide this view
        {
            thumbnailsAdapter = new HTML5PreviewThumbnailsAdapter();
            thumbnailsListView.setAdapter(thumbnailsAdapter);
        }
    }

    /**
     * Returns null for spreadsheet files.
     */
    @Override
    public RecyclerView.Adapter getThumbnailAdapter()
    {
        return thumbnailsAdapter;
    }

    /**
     * Every subscriber registered on the bus receives this event, so events for other files or
     * versions are dropped by the id check.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onHTML5URLReturned(GetHTML5PreviewURLTask.HTML5URLObtainedEvent event)
    {
        log("Main File Preview URL returned from Server = " + event.url);

        if (!previewObject.matchesIds(event.fileId, event.versionId))
        {
            log("Event is not for the file we are interested in");
            return;
        }

        // Stored so generateSinglePageHTML5URL can derive each thumbnail's single-page URL from
        // it.
        mainPreviewURL = event.url;
        processHTML5PreviewURL(event.url);
    }

    /**
     * Needs mainPreviewWebView, mainPreviewWebViewClient and fragmentView from onViewCreated;
     * loading starts before the annotations objects are created.
     */
    private void processHTML5PreviewURL(String url)
    {
        setupAndLoadURLintoWebView(mainPreviewWebView, url, mainPreviewWebViewClient, true);

        // now that we have the URL of the preview document, set up the annotations
        createAndSetupAnnotationsObjects(fragmentView);
    }

    /**
     * Receives the failure counterpart of onHTML5URLReturned and filters it by file and version in
     * the same way.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onHTML5URLFailedToBeObtainedEvent(GetHTML5PreviewURLTask.HTML5URLFailedToBeObtainedEvent event)
    {
        if (!previewObject.matchesIds(event.fileId, event.versionId))
        {
            log("Event is not for the file we are interested in");
            return;
        }

        // something went wrong requesting the HTML5 preview URL, say what went wrong, if we know
         String errorMessage = event.failure.getErrorMessage();
         // A null server message leaves the generic creation-error text set in onViewCreated.
         if (errorMessage != null)
         {
             // we can only override this text if we have it from the server, if not, the default is fine
             boilerplateData.setBoilerplateContent(R.drawable.boilerplate_error, getString(R.string.document_preview_boilerplate_error, errorMessage));
         }
         showBoilerplate();
    }

    /**
     * Shared by the main preview and each thumbnail: allows third-party cookies for the target
     * WebView, copies the session cookies, adds a public-link cookie when needed, resolves the URL
     * against the server and loads it with auth headers. Without a sync client nothing is loaded
     * and the WebView stays as it is.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupAndLoadURLintoWebView(WebView webView, String url, PreviewWebViewClient webViewClient, boolean isMainPreviewWebView )
    {
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // Copy the cookies to the web view
        List<HttpCookie> cookies = AuthorizationUtils.getDocsCookies();
        for (HttpCookie cookie : cookies)
        {
            // log cookie
            log("domain, cookie name = " + cookie.getDomain() + ", " + cookie.getName());
            // add cookie with a domain
            CookieManager.getInstance().setCookie(cookie.getDomain(), cookie.getName() + "=" + cookie.getValue());
        }

        SyncClientImpl syncClient = getSyncClient();
        if (syncClient == null)
        {
            ConsoleCrashLog.log("Sync client failed to initial for PreviewFragmentHTML5");
        }
        else
        {
            // if public link then add the cookie as well
            if (requestContext != null && StringUtils.stripToNull(requestContext.publicLinkAccessCode) != null)
            {
                CookieManager.getInstance().setCookie(syncClient.getServerUri().getHost(),
                        "dAccessCode-" + requestContext.publicLinkId + "=" + requestContext.publicLinkAccessCode);
            }

            // path to the mobile HTML5 view of the documents
            String absoluteUrl = syncClient.absoluteServerUrl(url);

            log((isMainPreviewWebView ? "Main Preview URL = " : "Thumbnail Preview URL = ") + absoluteUrl);

            // This local map shadows the fragment's headers field; that field is filled
            // separately, inside getResponse, for intercepted fetches.
            Map<String, String> headers = AuthorizationUtils.getAuthorizationAndCookieHeaders(AuthorizationUtils.TokenType.DOCS, requestContext);

            // set the URL and load the preview
            webViewClient.setAbsoluteUrl(absoluteUrl);
            webView.loadUrl(absoluteUrl, headers);
        }
    }

    /**
     * Keeps the thumbnail selection in step with the current page; skipped for spreadsheets
     * because their adapter is null.
     */
    @Override
    protected void setThumbnailAdapterSelectedPage(int selectedPage)
    {
        // there is no adapter for the thumbnail bar for excel files (thumbnail bar is not displayed)
        if (!excelFile)
        {
            thumbnailsAdapter.setSelectedPage(selectedPage);
        }
    }

    /**
     * Page changing on the preview itself, never via thumbnail tap (which calls gotoPage)
     *
     * @param newPageIndex 0-based pages
     */
    private void handlePageChanged(int newPageIndex)
    {
        log("handlePageChanged (page changing) : newPageIndex = " + newPageIndex); // always 0-based

        // Repeated change events for the page already at currentPageIndex are ignored, so
        // thumbnails and annotations hear only of real moves.
        if (newPageIndex == currentPageIndex)
        {
            return;
        }

        updateThumbnailViewsOnPageChange(newPageIndex);

        // The cast relies on createAnnotationsRendererDelegate always building the OIT delegate.
        if (annotationsRendererDelegate != null)
        {
            ((AnnotationsRendererDelegateOIT) annotationsRendererDelegate).onPageChanged(newPageIndex);
        }
    }

    /**
     * Move to the required page (0-based) and update the page choosing UI
     * @param page The 0-based page number to go to
     */
    @Override
    public void gotoPage(int page)
    {
        log("gotoPage (page changing) : page (0-based) = " + page + ", is Excel file? = " + excelFile);

        // Spreadsheets have no page navigation, so the call does nothing for them.
        if (!excelFile) // there are no thumbnails for excel files, we will hide this view
        {
            updateThumbnailViewsOnPageChange(page);

            // The 0-based index is passed unchanged, e.g. page 2 gives the script
            // "OIT.pages.moveto(2);"; the resulting OIT change event is then filtered by
            // handlePageChanged.
            String methodCall = "OIT.pages.moveto(" + page + ");";
            HTML5PreviewUtils.callJavaScriptFunction(mainPreviewWebView, true, methodCall);
        }
    }

    /**
     * Drops the last four characters of the main URL and appends the page part, e.g.
     * ".../index.html" with page 3 gives ".../index.p3.html"; mainPreviewURL must be set and at
     * least four characters long.
     */
    private String generateSinglePageHTML5URL(int uiPageNumber)
    {
        String pageNumberString = "p" + uiPageNumber;
        return mainPreviewURL.substring(0, mainPreviewURL.length() - 4) + pageNumberString + ".html";
    }

    // action upon selecting a thumbnail
    private void thumbnailSelected(int page)
    {
        // Called with the holder's 0-based pageIndex; going through gotoPage moves the main
        // preview and the thumbnail selection together.
        gotoPage(page);
    }

    // this previewer always supports annotations
    @Override
    public boolean previewerSupportsAnnotationsOnFile(CaasItem item)
    {
        return (true);
    }

    @Override
    public boolean previewerSupportsAnnotationsOnFile(File file)
    {
        return (true);
    }

    /**
     * Holds only the page count, the selected page and a display flag; each row builds its own
     * WebView that loads a single-page URL, and rows stay blank until startDisplayingContents is
     * called from onFinalPageCountObtained.
     */
    public final class HTML5PreviewThumbnailsAdapter extends RecyclerView.Adapter<HTML5PreviewThumbnailsAdapter.HTML5ViewHolder>
    {

        private int pageCount = 0;
        private int selectedPage = 0;
        /**
         * Stays false until OIT reports the final page count, so rows bound earlier show labels
         * but load no page.
         */
        private boolean displayContents = false;

        public void startDisplayingContents()
        {
            displayContents = true;
        }

        /**
         * Sets the page count once it's determined and updates the thumbnail adapter
         *
         * @param count Number of pages in the preview
         */
        public void setCount(int count)
        {
            // Refreshes all rows, since the count is only known once OIT has finished loading.
            pageCount = count;
            notifyDataSetChanged();
        }

        public void setSelectedPage(int page)
        {
            if (selectedPage != page)
            {
                selectedPage = page;
            }
        }

        @Override
        public int getItemCount()
        {
            // A count of 0 or 1 yields no rows, e.g. setCount(1) hides the bar while setCount(5)
            // shows five thumbnails.
            if (pageCount < 2)
            {
                return (0); // no thumbnail bar for single page documents
            }
            return (pageCount);
        }

        @NonNull
        @Override
        public HTML5ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            // Uses the fragment's activity, so rows must only be created while the fragment is
            // attached.
            View view = getActivity().getLayoutInflater().inflate(R.layout.file_preview_fragment_html5_thumbnail, parent, false);

            HTML5ViewHolder viewHolder = new HTML5ViewHolder(view);
            return(viewHolder);
        }

        @Override
        public void onBindViewHolder(@NonNull final HTML5ViewHolder holder, final int position)
        {
            holder.onBind(position);
        }


        /**
         * One row of the thumbnail bar: a WebView showing a single page, its 1-based label and a
         * progress bar hidden by the client when the page finishes.
         */
        final class HTML5ViewHolder extends RecyclerView.ViewHolder
        {
            private final FrameLayout thumbnailFrame;
            private final WebView thumbnailWebView;
            private final TextView pageNumberView;
            private ProgressBar thumbnailProgressBar;
            /**
             * Starts at -1 so the first bind always sets the label and content description.
             */
            private int pageIndex = -1;

            private PreviewWebViewClient thumbnailWebViewClient;

            @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
            HTML5ViewHolder(View itemView)
            {
                super(itemView);
                thumbnailFrame = itemView.findViewById(R.id.preview_thumbnail_frame);
                thumbnailWebView = itemView.findViewById(R.id.preview_thumbnail_webview);
                pageNumberView = itemView.findViewById(R.id.page_number);
                thumbnailProgressBar = itemView.findViewById(R.id.html5_thumbnail_progress_bar);

                WebSettings webSettings = thumbnailWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // apply the app's advanced WebView settings
                AdvancedFragment.advancedWebViewSettings(PreviewFragmentHTML5.this.getActivity(), thumbnailWebView);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDomStorageEnabled(true);

                // Passing false keeps onPageFinished from binding the OIT events, which belong
                // only to the main preview.
                thumbnailWebViewClient = new PreviewWebViewClient(false, thumbnailWebView, thumbnailProgressBar);

                thumbnailWebView.setWebViewClient(thumbnailWebViewClient);

                final GestureDetector thumbnailGestureDetector =
                        new GestureDetector(
                                PreviewFragmentHTML5.this.getContext(),
                                new GestureDetector.SimpleOnGestureListener()

                                {
                                    // A confirmed single tap moves the main preview to this row's
                                    // page.
                                    @Override
                                    public boolean onSingleTapConfirmed(MotionEvent e)
                                    {
                                        thumbnailSelected(pageIndex);
                                        return false;
                                    }

                                    @Override
                                    public boolean onDoubleTap(MotionEvent e)
                                    {
                                        // ignore
                                        return true;
                                    }

                                    // The touch listener below ignores the detector's results, so
                                    // these return values do not affect whether events are
                                    // consumed.
                                    @Override
                                    public boolean onDown(MotionEvent e)
                                    {
                                        return true;
                                    }
                                });


                thumbnailWebView.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent e)
                    {
                        thumbnailGestureDetector.onTouchEvent(e);
                        // Only move events are consumed, so a drag never scrolls the page inside
                        // the thumbnail; down and up still reach the WebView, and the detector
                        // sees every event for tap detection.
                        return e.getAction() == MotionEvent.ACTION_MOVE;
                    }
                });
            }


            /**
             * For example position 0 shows the label "1" and loads the single-page URL ending in
             * p1.html.
             */
            public void onBind(int position)
            {
                // take care to 1-base the page number **ONLY** when using it for display purposes; do not use as array index or to populate a collection
                int uiPageNumber = position + 1;

                // Label and accessibility text are rebuilt only when the holder is bound to a
                // different position.
                if (pageIndex != position)
                {
                    pageIndex = position; // position is the index **ONLY** meant for use as array index or to populate a collection; do not use for display purposes
                    pageNumberView.setText(Integer.toString(uiPageNumber));

                    String accessibilityText = thumbnailFrame.getResources().getString(R.string.screen_reader_thumbnail_page_number, uiPageNumber);
                    thumbnailFrame.setContentDescription(accessibilityText);

                    if (accessibilityEnabled)
                    {
                        // if accessibility is enabled we want to allow navigation from the thumbnail preview up into the main document preview
                        thumbnailWebView.setNextFocusUpId(R.id.document_preview_view);
                    }
                }

                // When contents are enabled and thumbnail previews are allowed, the page is loaded
                // on every bind, so rebinding the same position reloads it.
                if ((pageIndex == position) && displayContents && displayThumbnailPreviews)
                {
                    String pageUrl = generateSinglePageHTML5URL(uiPageNumber);

                    setupAndLoadURLintoWebView(thumbnailWebView, pageUrl, thumbnailWebViewClient, false);
                }
            }
        }
    }


    /**
     * Bound as window.JSInterface; its methods are called by the OIT event listeners registered in
     * onPageFinished. WebView runs these methods on a background thread, so all view work is
     * posted to the UI thread.
     */
    public class JavaScriptInterface
    {

        /*
         *  Capture error events fired from OIT
         */
        @JavascriptInterface
        public void onDocumentError(String message)
        {
            // OIT document errors are only logged; the error view is driven by the WebView load
            // callbacks.
            log("JavaScriptInterface.onDocumentError : " + message);
        }

        /*
         *  Track when pages are added
         * params: startPage = first page added
         */
        @JavascriptInterface
        public void onOITPagesAdded(int startPage)
        {
            log("JavaScriptInterface.onOITPagesAdded : pageNum = " + startPage);

            // getActivity returns null once the fragment is detached, and the update is then
            // skipped.
            FragmentActivity activity = getActivity();
            if (activity != null)
            {
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // update thumbnail bar tab text
                        if (thumbnailBarTab != null)
                        {
                            // Shows loading progress with the first page number of the batch OIT
                            // has just added.
                            thumbnailBarTab.setText(activity.getString(R.string.previews_loading_with_counts, startPage));
                        }
                    }
                });
            }

        }

        /**
         * This gets called once OIT has determined the final page count, with the number of pages as its parameter.
         * Displays the bottom thumbnails sheet.  Enables the menu.
         *
         * @param pageCount Final page count determined by OIT
         */
        @JavascriptInterface
        public void onFinalPageCountObtained(int pageCount)
        {
            // previewLoaded and totalNumberOfPages are written on the bridge thread before the UI
            // work is posted.
            log("JavaScriptInterface.onFinalPageCountObtained : pageCount (0 for excel files) = " + pageCount);
            previewLoaded = true;

            totalNumberOfPages = pageCount;
            FragmentActivity activity = getActivity();

            if (activity != null)
            {
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // For spreadsheets the page count is 0 and there is no adapter, so the
                        // whole thumbnail block is skipped.
                        if (!excelFile)
                        {
                            updateThumbnailBarPageCountView();
                            thumbnailsAdapter.startDisplayingContents();
                            // startDisplayingContents must come before setCount, because setCount
                            // rebinds the rows and only then can they load their pages.
                            thumbnailsAdapter.setCount(pageCount);

                            // The page picker joins the HUD items only for documents with more
                            // than one page.
                            if (previewActivityInterface != null && totalNumberOfPages > 1)
                            {
                                previewActivityInterface.addItemToHUDItems(new AbstractFilePreviewActivity.HUDControllerItem(
                                        thumbnailPagePickerLayout,
                                        false));

                            }
                        }

                        updateWarningBanner();

                        // Receives a null adapter for spreadsheets.
                        updateThumbnailBarTabAccessibilityNavigation(thumbnailsAdapter);

                        activity.invalidateOptionsMenu(); // refresh the menu now that the document is loaded
                    }
                });
            }
        }

        /**
         * Bound only for non-spreadsheets; OIT passes a 0-based page and the current page count.
         */
        @JavascriptInterface
        public void onPageChanged(final int pageNum, final int pageCount)
        {
            log("JavaScriptInterface.onPageChanged (page changing) : pageNum = " + pageNum);
            FragmentActivity activity = getActivity();

            if (activity != null)
            {
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // first page shown while still loading: hide the progress bar and show the preview
                        if (pageNum == 0 && progressBar.getVisibility() == View.VISIBLE)
                        {
                            progressBar.setVisibility(View.GONE);
                            mainPreviewWebView.setVisibility(View.VISIBLE);

                            // show the page picker without waiting for the whole document to load
                            if (!excelFile && pageCount > 1)
                            {
                                thumbnailPagePickerLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        // Runs for every change event, including the first one, so the thumbnail
                        // bar follows the visible page.
                        handlePageChanged(pageNum);
                    }
                });
            }
        }

        /*
         *  Communicate when hyperlinks are clicked, external links are opened in another app
         */
        @JavascriptInterface
        public void hyperlinkClicked(String url, boolean external)
        {
            log("JavaScriptInterface.hyperlinkClicked");

            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // Only external links start an ACTION_VIEW intent for another app; internal
                    // ones lead to nothing on this side.
                    if (external)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getActivity().startActivity(intent);
                    }
                }
            });

        }

        @JavascriptInterface
        public void onZoom(double zoom)
        {
            // Only logged, so zoom done through OIT does not change zoomedScaleToFit.
            log("JavaScriptInterface.onZoom : Zoom level = " + zoom);

            // do nothing but this is here to indicate we are (or can be) listening for it
        }
    }

    /**
     * One instance per WebView: the main client binds OIT events on its first finished page and
     * turns load errors into the error view, while every instance intercepts sub-resource requests
     * to serve local assets or add auth headers.
     */
    private class PreviewWebViewClient extends WebViewClient
    {
        private static final String JS = "js";
        private static final String CSS = "css";
        private static final String FAVICON_ICO = "favicon.ico";
        private static final String TTF = "ttf";
        private static final String APPLICATION_X_FONT_TTF = "application/x-font-ttf";
        private static final String APPLICATION_JAVASCRIPT = "application/javascript";
        private static final String TEXT_CSS = "text/css";
        private static final String UTF_8 = "utf-8";
        final boolean injectAuthHeaders = true;
        private static final String CONTENT_TYPE = "content-type";
        private static final String CONTENT_ENCODING = "content-encoding";
        private final List<String> INTERCEPT_FILE_LIST = Arrays.asList(JS, CSS, "ico", "png", "svg");
        /**
         * 20 * 1024 * 1024 = 20,971,520 bytes, the OkHttp disk cache size used when useCache is
         * on.
         */
        private static final long DEFAULT_HTTP_CACHE_SIZE = 20 * 1024 * 1024; // 20 MB


        public static final long MB = 1024 * 1024;
        /**
         * Always true, so every timing log line carries the "[perf]" prefix.
         */
        private static final boolean PERFORMANCE_PROFILE = true;
        private ConnectionProfile conProfile;
        private boolean mainPreview;
        private WebView webView;
        private ProgressBar progressBar;
        /**
         * Set after the first onPageFinished, so OIT listeners are bound once per client; later
         * finished pages only hide the progress bar.
         */
        private boolean pageLoadedInitialized = false;

        /**
         * Running sum of response times for this client's fetches, only added to while verbose
         * logging is on.
         */
        private long totalResponseTime = 0;

        /**
         * Set before each loadUrl; shouldInterceptRequest passes through any request whose URL
         * ends with it.
         */
        private String absoluteUrl;

        /**
         * The main preview passes a null progress bar and thumbnails pass their own; the account
         * profile is read once here and used for HTTP auth challenges.
         */
        PreviewWebViewClient(boolean mainPreview, WebView webView, ProgressBar progressBar)
        {
            this.mainPreview = mainPreview;
            this.webView = webView;
            this.progressBar = progressBar;
            conProfile = CloudDocumentsApplication.getCurrentAccountProfile();
        }

        /**
         * Remember the absolute URL loaded into this client's WebView
         *
         * @param absoluteUrl The full URL
         */
        public void setAbsoluteUrl(String absoluteUrl)
        {
            this.absoluteUrl = absoluteUrl;
        }

        @Override
        /**
         * @param webView the WebView to load the URL into
         * @param webResourceRequest The request that triggered this method
         * @return false so that the WebView handles the URL itself
         */
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest)
        {
            // Returning false lets the WebView follow every navigation itself; the URL is only
            // logged.
            Uri url = webResourceRequest.getUrl();
            log("shouldOverrideUrlLoading " + url);
            return false;
        }

        /**
         * The server's host is compared case-insensitively; challenges from any other host, or
         * arriving while no sync client exists, are cancelled.
         */
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
        {
            log("onReceivedHttpAuthRequest, host = " + host + " realm = " + realm);
            // Only HTTP auth challenges from the server's host are answered with the current
            // account's login.
            SyncClientImpl syncClient = getSyncClient();
            if (syncClient != null && StringUtils.equalsIgnoreCase(host, syncClient.getServerUri().getHost()))
            {
                // Answers with the current account's login name and stored password.
                handler.proceed(conProfile.getLoginUsername(), ConnectionProfile.getPassword(conProfile));
            }
            else
            {
                handler.cancel();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            log("onPageFinished, url = " + url + ", main webView? = " + mainPreview);
            // Null for the main client, whose progress bar is hidden by onPageChanged instead.
            if (progressBar != null)
            {
                progressBar.setVisibility(View.GONE);
            }

            if (pageLoadedInitialized)
            {
                log("PreviewWebViewClient.onPageFinished : already initialized webView after page loaded, nothing to do");
                return;
            }
            log("PreviewWebViewClient.onPageFinished : initializing the webViews (adding event listeners and setting options)");

            // Thumbnails get no background script and no event bindings; only the main preview
            // talks to JavaScriptInterface.
            if (mainPreview)
            {
                // set a light grey background behind the pages
                HTML5PreviewUtils.callJavaScriptFunction(mainPreviewWebView, true, CUSTOM_BACKGROUND_JS);

                // Bind the JavaScript events to the JSInterface callbacks

                //document errors
                HTML5PreviewUtils.callJavaScriptFunction(webView, mainPreview, "OIT.document.addEventListener('error', function(event) { window.JSInterface.onDocumentError(event.detail.message); } )");

                //Page added
                HTML5PreviewUtils.callJavaScriptFunction(webView, mainPreview, "OIT.pages.addEventListener('add', function(event) { window.JSInterface.onOITPagesAdded(event.detail.startPage); } )");

                //Done loading
                StringBuffer buff = new StringBuffer("OIT.document.addEventListener('done', function() { window.JSInterface.onFinalPageCountObtained(");
                // Spreadsheets report a literal 0 instead of OIT.pages.count(), so the finished
                // script ends with either onFinalPageCountObtained(0) or
                // onFinalPageCountObtained(OIT.pages.count()).
                buff.append(excelFile ? "0" : "OIT.pages.count()").append("); } )");
                HTML5PreviewUtils.callJavaScriptFunction(webView, mainPreview, buff.toString());

                //User tapped a hyperlink
                HTML5PreviewUtils.callJavaScriptFunction(webView, mainPreview, "OIT.hyperlinks.addEventListener('touchend', function(event) { window.JSInterface.hyperlinkClicked(event.detail.url, event.detail.external); } )");

                if (!excelFile)
                {
                    // Spreadsheets get no page-change listener, so onPageChanged and
                    // handlePageChanged never run for them.
                    HTML5PreviewUtils.callJavaScriptFunction(webView, mainPreview, "OIT.pages.addEventListener('change', function(event) { window.JSInterface.onPageChanged(event.detail.page, OIT.pages.count()); } )");
                }

                HTML5PreviewUtils.callJavaScriptFunction(webView, mainPreview, "OIT.document.addEventListener('zoom', function(event) { window.JSInterface.onZoom(event.detail.zoom); } )");
            }

            // Only initialize the page view if we're not using Excel
            if (!excelFile)
            {
                // Initialize the page view
                if (mainPreview)
                {
                    // Vertical scrolling through all pages with OIT chrome and animation left on.
                    HTML5PreviewUtils.callJavaScriptFunction(webView, mainPreview, "OIT.document.setOptions( { scrollMode: 'vertical', nochrome: false, disableAnimation: false });");
                }
            }

            // Set even for thumbnails, so their later page loads skip this method's setup as well.
            pageLoadedInitialized = true;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon)
        {
            super.onPageStarted(webView, url, favicon);
            log("onPageStarted " + url);
        }


        /**
         * This callback is also called for failed sub-resources, so any failed resource in the
         * main WebView switches it to the error view.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            log("onReceivedError:" + error.getErrorCode() + ":" + error.getDescription());
            if (mainPreview)
            {
                showBoilerplate();
            }

        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
        {
            log("onReceivedHttpError:" + errorResponse.getStatusCode() + ":" + errorResponse.getReasonPhrase());
            log("...for request:" + request.getUrl());
            // Favicon and /static/ resources are excluded, matching the two request kinds that
            // shouldInterceptRequest leaves to the WebView.
            if (mainPreview && (!request.getUrl().toString().endsWith(FAVICON_ICO)) && !request.getUrl().toString().contains("/static/"))
            {
                showBoilerplate();
            }
        }

        /**
         * Looks up the asset in the app's assets under dir first; if absent and the name ends in
         * ttf, uses a copy in the external cache directory, downloading it from url once when no
         * copy exists yet.
         */
        private WebResourceResponse getResourceFromAssets(String dir, String mimeType, String assetName, URL url) throws IOException
        {
            //log all parameters
            log("getResourceFromAssets  " + (mainPreview ? "(main WebView)" : "(thumbnail webView)") + " : directory = " + dir + ", mimeType = " + mimeType + ", assetName = " + assetName + ", url = " + url);

            InputStream inputStream = null;

            // try to get the asset from the apk
            try
            {
                // For example dir "fonts" and name "a.ttf" open "fonts/a.ttf"; a missing asset
                // throws and leaves inputStream null.
                inputStream = getActivity().getAssets().open(dir + "/" + assetName);
            }
            catch (IOException ignored)
            {
                // if the asset is not present, FileNotFoundException will be thrown
            }

            if (inputStream == null)
            {
                log("asset does not exist in fixed storage,  assetName = " + assetName);

                // if the asset is not present in the apk, then load it (if needed) in the local cache on device
                if (assetName.toLowerCase().endsWith(TTF))
                {
                    java.io.File localPath = getActivity().getExternalCacheDir();
                    // getName drops any path part of the asset name, so every font lands directly
                    // in the cache directory.
                    java.io.File file = new java.io.File(localPath, new java.io.File(assetName).getName());
                    if (!file.exists())
                    {
                        log("TTF asset does not exist in local storage, downloaded it from " + url);
                        // asset is not present in device cache, let's download it
                        try (Response resource = getResponse(url, assetName))
                        {
                            if (!resource.isSuccessful())
                            {
                                // The file is created only after a successful response, so a
                                // failed download leaves no partial copy; the exception reaches
                                // the catch in shouldInterceptRequest, which lets the WebView load
                                // the font itself.
                                throw new IOException("TTF download failed with HTTP " + resource.code() + " for " + assetName);
                            }

                            // the call was ok
                            log("TTF downloaded ok, writing file to local storage");
                            try (FileOutputStream out = new FileOutputStream(file))
                            {
                                IOUtils.copy(resource.body().byteStream(), out);
                            }
                        }
                    }
                    else
                    {
                        log("TTF asset exists in local storage");
                    }
                    // The stream is opened on the cached copy, whether it was just written or
                    // already there.
                    inputStream = new FileInputStream(file);
                }
            }
            else
            {
                log("asset existed in fixed storage,  assetName = " + assetName);
            }

            return new WebResourceResponse(mimeType, "UTF-8", inputStream);
        }

        /**
         * Runs on a WebView background thread for every request. In order it passes through static
         * and favicon requests, serves local fonts, oit.js and oit.css unless disabled, passes
         * through the page URL and requests for other hosts, and fetches the rest itself with auth
         * headers. Returning null lets the WebView load normally.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
        {
            String prefix = "shouldInterceptRequest " + (mainPreview ? "(main WebView)" : "(thumbnail webView)") + " : ";
            // intercept the request and grab the data from our endpoint, injecting the auth headers
            String url = request.getUrl().toString();
            log(prefix + url);

            if (url.contains("/static/"))
            {
                log(prefix + "Ignore static resources");
                return (null);
            }

            if (url.endsWith(FAVICON_ICO))
            {
                log(prefix + "Ignore favicon");
                return (null);
            }

            // check the file type
            String fileName = request.getUrl().getLastPathSegment();
            try
            {
                // A malformed URL throws here and ends in the catch below, which returns null.
                URL urlFile = new URL(url);
                String file = urlFile.getFile();

                //Look at file extensions
                String extension = StringUtil.getFileExtension(file);

                // Disabling local resources skips straight to the page-URL and host checks.
                if (!noLocalResources())
                {
                    log(prefix + "local resources is not disabled");

                    if (extension.equalsIgnoreCase(TTF))
                    {
                        // The font's own URL is passed so a font missing from assets can be
                        // downloaded; oit.js and oit.css below pass null since they are only read
                        // from assets.
                        WebResourceResponse resp = getResourceFromAssets("fonts", APPLICATION_X_FONT_TTF, fileName, urlFile);
                        log(prefix + "TTF load font from assets:" + file);
                        return(resp);
                    }
                    if (fileName.equalsIgnoreCase("oit.js"))
                    {
                        log(prefix + "load OIT.JS (JavaScript) from assets");
                        WebResourceResponse resp = getResourceFromAssets(JS, APPLICATION_JAVASCRIPT, fileName, null);
                        return(resp);
                    }
                    else
                    {
                        log(prefix + "NOT loading OIT.JS (JavaScript) from assets");
                    }
                    if (fileName.equalsIgnoreCase("oit.css"))
                    {
                        log(prefix + "load OIT.CCS (stylesheet) from assets");
                        WebResourceResponse resp = getResourceFromAssets(CSS, TEXT_CSS, fileName, null);
                        return(resp);
                    }
                    else
                    {
                        log(prefix + "NOT loading OIT.CCS (stylesheet) from assets");
                    }
                }
                else
                {
                    log(prefix + "local resources is disabled");

                }
                // the page URL itself is loaded by the WebView
                if (url.endsWith(absoluteUrl))
                {
                    log(prefix + "absolute URL - return");
                    // return null from this method to download as normal
                    return (null);
                }

                // resources from other hosts are loaded by the WebView without the auth headers
                if (!isServerUrl(urlFile))
                {
                    log(prefix + "not the server host - return");
                    return (null);
                }

                // Old asset paths are rewritten to the current path before the fetch.
                URL finalUrl = checkForRedirect(urlFile, prefix);

                log(prefix + "make request with auth headers to:" + finalUrl.toString());

                Response response = getResponse(finalUrl, fileName);
                // The body stream is handed to the WebView, which reads it; the response is closed
                // here only when building the WebResourceResponse throws.
                try
                {
                log(prefix + "response code for call:" + response.code());

                // The content-type header is used when present, otherwise a type from the body's
                // media type, and the encoding header defaults to utf-8.
                return new WebResourceResponse(response.header(CONTENT_TYPE, response.body().contentType().type()),
                                               response.header(CONTENT_ENCODING, UTF_8),
                                               response.body().byteStream());
                }
                catch (RuntimeException e)
                {
                    response.close();
                    throw e;
                }

            }
            catch (Exception e)
            {
                // Any failure, network or parsing, falls back to the WebView loading the resource
                // itself.
                log(prefix + "Exception:" + e);
                // just let the web view download as normal
            }

            return (null);
        }

        /**
         * Log the call and then get the response from the server
         *
         * @param finalUrl The URL to call
         * @param fileName Name of the file to be used for logging
         * @return The response object
         * @throws IOException if the call fails
         */
        private Response getResponse(URL finalUrl, String fileName) throws IOException
        {
            // Headers are built once per fragment, not per request, so later fetches reuse the
            // auth values captured here.
            if (headers == null)
            {
                log("getResponse:add auth headers and user agent");
                //Add headers
                Map<String, String> authHeaders = AuthorizationUtils.getAuthorizationAndCookieHeaders(AuthorizationUtils.TokenType.DOCS, requestContext);
                // Turns the map into an OkHttp Headers object for requestBuilder.headers below.
                headers = Headers.of(authHeaders);
            }

            if (httpClient == null)
            {
                log("getResponse:build new http client");
                //get httpclient and its builder from our API
                OkHttpClient.Builder builder = Welvatec.getAPI().getSession().getOkHttpClient().newBuilder();

                // add a cache if needed
                if (useCache())
                {
                    log("getResponse:setup Cache:20 MB");
                    // Stored in the app's internal cache directory, reached through the fragment's
                    // activity.
                    Cache cache = new Cache(getActivity().getCacheDir(), DEFAULT_HTTP_CACHE_SIZE);
                    builder = builder.cache(cache);
                }

                //add a cookie jar to the client to keep the cookies of the server
                builder = builder.cookieJar(new CookieJar()
                {
                    // Each response replaces the whole list kept for its host, so cookies from an
                    // earlier response are dropped rather than merged.
                    private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies)
                    {
                        // only keep cookies from the server's host
                        SyncClientImpl syncClient = getSyncClient();
                        if (null == syncClient)
                        {
                            // to avoid crash on null
                            ConsoleCrashLog.log("Sync client not intitalized in PreviewFragmentHTML5.saveFromResponse");
                        }
                        else
                        {
                            String host = syncClient.getServerUri().getHost();
                            // Matched with exact equality, unlike the case-insensitive check in
                            // isServerUrl.
                            if (StringUtils.equals(url.host(), host))
                            {
                                cookieStore.put(url.host(), cookies);
                            }
                        }
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url)
                    {
                        // Hosts with no stored cookies get an empty list, so requests for them
                        // carry no cookies from the jar.
                        List<Cookie> cookies = cookieStore.get(url.host());
                        return cookies != null ? cookies : new ArrayList<>();
                    }

                });

                //create the client
                httpClient = builder.build();
            }

            //remember time for performance profiling
            long startTime = System.currentTimeMillis();

            Request.Builder requestBuilder = new Request.Builder()
                    .url(finalUrl);
            // Fonts downloaded through getResourceFromAssets can live on other hosts, so the host
            // is checked again before attaching the auth headers.
            if (isServerUrl(finalUrl))
            {
                // add the common headers from above, only for the server's host
                requestBuilder = requestBuilder.headers(headers);
            }
            Request request = requestBuilder
                    .get()
                    .build();

            // call the call and get the response
            final Response response = httpClient.newCall(request).execute();

            // The execute call above is blocking, which works here because interception runs off
            // the UI thread.
            if (isVerboseLog())
            {
                // performance profile if we are logging
                long delta = Math.max(0, response.receivedResponseAtMillis() - startTime);
                totalResponseTime += delta;
                log(PERFORMANCE_PROFILE ? "[perf] -----------------------------------" : "-----------------------------------");
                log((PERFORMANCE_PROFILE ? "[perf] FILE=" : "FILE=") + fileName);
                log((PERFORMANCE_PROFILE ? "[perf] " : "") + "time=" + delta + "ms");
                if (response.cacheResponse() != null)
                {
                    log((PERFORMANCE_PROFILE ? "[perf] " : "") + "from CACHE (" + response.cacheResponse().code() + ")" + " [" + totalResponseTime + "ms]");
                }
                else if (response.networkResponse() != null)
                {
                    log((PERFORMANCE_PROFILE ? "[perf] " : "") + "from NETWORK (" + response.networkResponse().code() + ")" + " [" + totalResponseTime + "ms]");
                }
            }
            return response;
        }

        /**
         * Case-insensitive match against the sync server's host; false when no sync client can be
         * obtained.
         */
        private boolean isServerUrl(URL url)
        {
            SyncClientImpl syncClient = getSyncClient();
            return syncClient != null && StringUtils.equalsIgnoreCase(url.getHost(), syncClient.getServerUri().getHost());
        }

        /**
         * Rewrites old asset paths for Docs to the current asset path.
         *
         * @param url    The URL of the request object
         * @param prefix Prefix to used for logging
         * @return The original url and/or the redirected URL
         */
        private URL checkForRedirect(URL url, String prefix)
        {
            log(prefix + "..check for redirect");

            String chackUrl = url.toString();
            String redirectUrl = "";
            // For example ".../documents/preview/assets/x.js" becomes
            // ".../documents/link/fileview/preview/assets/x.js".
            if (chackUrl.contains("/documents/preview/assets/"))
            {
                log(prefix + "URL contains FIXED_ASSETS_PATTERN1 (/documents/preview/assets/), replacing with FIXED_ASSETS_PATH_NEW (/documents/link/fileview/preview/assets/)");
                redirectUrl = chackUrl.replace("/documents/preview/assets/", "/documents/link/fileview/preview/assets/");
            }
            else if (chackUrl.contains("/documents/mobile/preview/assets/"))
            {
                log(prefix + "URL contains FIXED_ASSETS_PATTERN2 (/documents/preview/assets/), replacing with FIXED_ASSETS_PATH_NEW (/documents/link/fileview/preview/assets/)");
                // The mobile form is rewritten to the same current path, e.g.
                // ".../documents/mobile/preview/assets/x.js" becomes
                // ".../documents/link/fileview/preview/assets/x.js".
                redirectUrl = chackUrl.replace("/documents/mobile/preview/assets/", "/documents/link/fileview/preview/assets/");
            }

            // An empty redirectUrl means neither old pattern matched, so the URL is returned
            // unchanged.
            if (StringUtil.isNotEmpty(redirectUrl))
            {
                log(prefix + "redirect to new url = " + redirectUrl);
                try
                {
                    // redirect have been performed - create a new URL
                    url = new URL(redirectUrl);
                }
                catch (MalformedURLException e)
                {
                    // A rewritten string that cannot be parsed leaves the original URL in use.
                    log(prefix + "exception?" + e);
                }
            }
            return (url);
        }
    }

}
