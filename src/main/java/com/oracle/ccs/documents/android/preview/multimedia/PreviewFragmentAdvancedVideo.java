/*
 * Plays an advanced video inside a WebView by building a player page from app assets.
 * onViewCreated sets up the WebView and loads a local loading page. When that page finishes,
 * onPageLoaded calls loadMedia, which checks the video info, requests a provider token off the UI
 * thread and arms a 12-second watchdog. The token callback fills placeholders in an HTML template
 * (ids, token, size, locale strings) and loads it. When that page finishes, onPageLoaded starts
 * the player through JavaScript. The shared state field and isListenerAttached decide which later
 * errors are ignored and which error message the watchdog shows.
 */
package com.oracle.ccs.documents.android.preview.multimedia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Logger;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasDigitalAsset;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.cec.sdk.management.request.video.GetAdvancedVideoProviderToken;
import oracle.cloud.mobile.cec.sdk.management.request.video.ProviderTokenResponse;
import oracle.cloud.mobile.oce.sdk.model.asset.AdvancedVideoInfo;
import oracle.cloud.mobile.oce.sdk.model.asset.AdvancedVideoInfoProperties;
import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.client.RequestContext;

import org.apache.commons.lang3.StringUtils;

/**
 * A preview fragment for video content using the Kaltura Advanced Video Engine
 */
public final class PreviewFragmentAdvancedVideo extends AbstractPreviewMediaFragment {

    /**
     * Prefix put in front of every line written by log and logSevere.
     */
    static final String TAG = "[video]";
    private final static int DEFAULT_VIDEO_BOILERPLATE_IMAGE_RES_ID = R.drawable.watermark_nomovie;
    private final static int DEFAULT_VIDEO_BOILERPLATE_TEXT_RES_ID =  R.string.video_format_not_supported_for_preview;
    private final static int BOILERPLATE_GENERAL_ERROR_RES_ID = R.string.video_error;
    private final static int VIDEO_NOT_READY_TEXT_RES_ID = R.string.video_not_ready_error;
    private final static int VIDEO_PROVIDER_ERROR = R.string.video_connection_provider_error;
    protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    /**
     * Shared preferences cache; isVerboseLog reads it on every call, so changing the debug
     * preference affects logging straight away.
     */
    final static ApplicationPreferencesCache s_applicationPreferencesCache = ApplicationPreferencesCache.instanceOf();

    /**
     * Compared with the lowercased provider name, so it must stay lowercase; it is also formatted
     * into the provider error messages.
     */
    private static String KALTURA_PROVIDER_NAME = "kaltura";


    /**
     * The WebView hosts both the loading page and the generated player page.
     */
    private WebView webView;
    private FrameLayout containerLayout;
    /**
     * Non-null only while the page's full-screen view is attached to containerLayout; the chrome
     * client uses it to refuse a second full-screen view and to detect that nothing is shown.
     */
    private View customView = null;
    /**
     * Kept so onHideCustomView can tell the WebView that the full-screen view has gone.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Both sizes start at 0 and are substituted into the template as HEIGHT and WIDTH.
     */
    private int playerViewHeight = 0;
    private int playerViewWidth = 0;
    /**
     * Set from the preview object before the token request; loadKalturaPlayerPage shows the
     * general error when it is still null.
     */
    private CaasDigitalAsset videoAsset;
    /**
     * Client passed to the token request; it is held in a field rather than in the arguments
     * bundle.
     */
    private final ContentManagementClient sdk;

    /**
     * Starts at GETTING_TOKEN. onPageLoaded uses it to tell the loading page from the player page,
     * the watchdog uses it to choose its message, and ERROR stops the player from starting.
     */
    private STATE state = STATE.GETTING_TOKEN;

    /**
     * Normal order is GETTING_TOKEN, then LOADING_KALTURA once the player HTML is loaded, then
     * LOADED_START_CONTROL once loadPlayer is scheduled. displayErrorPage can switch to ERROR from
     * any stage.
     */
    enum STATE {
        GETTING_TOKEN,
        LOADING_KALTURA,
        LOADED_START_CONTROL,
        ERROR
    }

    public static boolean isVerboseLog() {
        return s_applicationPreferencesCache.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_EXOPLAYER);
    }
    /**
     * Writes at info level only while the verbose debug preference is on.
     */
    public static void log (String logLine) {
        if ( isVerboseLog() ) {
            s_logger.info(TAG + logLine);
        }
    }
    /**
     * Writes at severe level whatever the preference says.
     */
    public static void logSevere (String logLine) {
        s_logger.severe(TAG + logLine);
    }

    public PreviewFragmentAdvancedVideo(ContentManagementClient sdk) {
        super();
        this.sdk = sdk;
    }

    /**
     * Puts the preview object, public link id and request context into the arguments bundle under
     * fixed keys; the client is given to the constructor instead.
     */
    public static PreviewFragmentAdvancedVideo newInstance(final PreviewObject previewObject,
                                                           final String myPublicLinkPublicId,
                                                           final RequestContext requestContext,
                                                           final ContentManagementClient sdk) {
        PreviewFragmentAdvancedVideo fragment = new PreviewFragmentAdvancedVideo(sdk);
        Bundle args = new Bundle();
        args.putSerializable("oracle.wcc.intent.extra.EXTRA_PREVIEW_OBJECT", previewObject);
        args.putString("oracle.wcc.intent.extra.PUBLIC_LINK_ID", myPublicLinkPublicId);
        args.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Sets up the WebView and its two clients, then loads loading.html. The finish of that load is
     * what starts loadMedia through onPageLoaded.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        log ("onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        webView = view.findViewById(R.id.kaltura_webview);
        containerLayout = view.findViewById(R.id.video_preview_container);

        // Zoom out to default level
        webView.setInitialScale(1);

        // BG bar on top off video (should be transparent with java scripting)
        webView.setBackgroundColor(getResources().getColor(R.color.icon_tint_grey_lightened));
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on, because the player page needs it and onPageLoaded starts the
        // player with evaluateJavascript.
        webSettings.setJavaScriptEnabled(true);

        // Enable pinch-to-zoom
        webSettings.setUseWideViewPort(true);
        // Together with the wide viewport, this fits the page to the screen width at first, which
        // goes with setInitialScale(1).
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);

        // Enable debugging, in a debuggable build only
        if (((ContentApplication) getActivity().getApplication()).isDebugBuild()) {
            // Turns on remote inspection of WebView contents for the whole process, but only in
            // debug builds.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Kaltura WebView support for full screen
        webView.setWebChromeClient(new WebChromeClient()  {
            // Called when the page asks for full screen. The HUD is hidden first. If a custom view
            // is already shown, the new one is refused at once through its callback. Otherwise the
            // WebView is hidden and the page's view is placed in the container.
            @Override
            public void onShowCustomView (View view, CustomViewCallback callback ) {
                    log("onShowCustomView");
                    if (previewActivityInterface != null) {
                        log("..hide HUD");
                        previewActivityInterface.hideHUD();
                    }
                    if (customView != null) {
                        callback.onCustomViewHidden();
                        return;
                    }
                    customView = view;
                    webView.setVisibility(View.GONE);
                    containerLayout.addView(customView);
                    customViewCallback = callback;

                    super.onShowCustomView (view, callback);
            }


            // Undoes onShowCustomView. It returns early when no custom view is attached, so the
            // saved callback is not told a second time.
            @Override
            public void onHideCustomView() {
                log("onHideCustomView");

                super.onHideCustomView();
                if (customView == null){
                    log("...already hidden");
                    return;
                }

                // Hide fullscreen view, return to normal mode
                customView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                containerLayout.removeView(customView);
                // Tells the WebView that its full-screen view has gone, using the callback saved
                // when it was shown.
                customViewCallback.onCustomViewHidden();
                if (previewActivityInterface != null) {
                    log("..show HUD");
                    previewActivityInterface.showHUD();
                }

                // Cleared last, so the next onShowCustomView is accepted.
                customView = null;
            }

        });

        // Of these callbacks, only onPageFinished and onReceivedError change the loading flow; the
        // others only log.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view,
                                      String url,
                                      Bitmap icon) {
                log("webView:onPageStarted:" + url);
                super.onPageStarted(view, url, icon);
            }

            @Override
            public void onPageFinished(WebView view,
                                        String url) {
                log("webView:onPageFinished:" + url);
                // Every finished page, whether the loading page or the player page, goes to
                // onPageLoaded, which works out from state and the URL which one it was.
                onPageLoaded(url);
            }

            @Override
            public void onLoadResource(WebView view,
                                       String url) {
                log("webView:onLoadResource:" + url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedSslError (WebView view,
                                            SslErrorHandler handler,
                                            SslError e) {
                log("webView:onReceivedSSLError:" + e.getUrl());
                log ("primary error="+e.getPrimaryError());
                // Leaves the SSL error to the default WebViewClient handling, which cancels the
                // load.
                super.onReceivedSslError(view, handler, e);
            }

            // Once onPageLoaded has set isListenerAttached, resource errors are ignored. Before
            // that, any error replaces the page with the provider error and its retry button.
            @Override
            public void onReceivedError (WebView view,
                                         WebResourceRequest request,
                                         WebResourceError error) {

                log("webView:onReceivedError:" + request.getUrl());
                log ("code="+error.getErrorCode()+": detail="+error.getDescription());

                if ( isListenerAttached.get() ) {
                    // we've already loaded the page - ignore errors
                    log("already loaded...ignore error");
                    return;
                }

                kalturaLoadingError();
            }
        });

        // Starts the chain: the finish of this page triggers loadMedia.
        loadWebPage("loading.html");
    }

    /**
     * Player height is three quarters of the display width; for example, a 1080-pixel-wide screen
     * gives 810. The results are only logged.
     */
    void calculatePlayerSize() {
        // Calculate player view height in pixels
        DisplayMetrics display = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
        int width = display.widthPixels;
        int height = (int) (0.75f * ((float) width));
        log("player width/height:"+width+","+height);
    }

    /**
     * Sets ERROR before anything else, so a later onPageLoaded will not start the player and the
     * watchdog stays silent. Then it hides the WebView and shows the boilerplate with the message
     * and instruction text.
     */
    void displayErrorPage (String msg, int instructionTextResId) {
        log ("displayErrorPage");
        state = STATE.ERROR;
        webView.setVisibility(View.GONE);
        showBoilerplate(msg, instructionTextResId);
    }

    void displayErrorPage (String msg) {
        // Passes -1 as the instruction text resource id.
        this.displayErrorPage (msg, -1);
    }

    void generalError() {
        displayErrorPage(getString(R.string.video_error));
    }

    /**
     * The retry button rebuilds the player page from the current videoAsset and its stored token;
     * no new token is requested.
     */
    void kalturaLoadingError() {

        // Re-direct user with error message to go refresh/reload the page
        String msg = getString(R.string.video_connection_provider_error,
                KALTURA_PROVIDER_NAME);

        // Set the boilerplate view retry button to reload the player page
        boilerplateView.setOnButtonClickListener(view -> {
            log ("reload page!");
            loadKalturaPlayerPage();
        });

        displayErrorPage(msg, R.string.button_boilerplate_retry_connecting_to_server);
    }

    /**
     * Handles both page loads. While state is GETTING_TOKEN or the URL contains "loading", it
     * calls loadMedia, and the mediaLoaded guard makes repeat calls do nothing. Otherwise the
     * player page is done: the controller is told, isListenerAttached is set so that errors and
     * the watchdog are ignored, and, unless an error is showing, the player is started.
     */
    private void onPageLoaded (String url) {

        log ("onPageLoaded:"+url);
        if ( state == STATE.GETTING_TOKEN || url.contains("loading") ) {
            // Still on the "loading" page: load the media (token and player page)
            log("still waiting for token/in loading...");
            loadMedia();
            return;
        }


        if (filePreviewFragmentController != null) {
            filePreviewFragmentController.contentLoaded();
        }

        // From here on, onReceivedError and the watchdog both ignore failures.
        isListenerAttached.set(true);

            if (state != STATE.ERROR) {

                log("hide error page and call loadPlayer...");
                boilerplateView.setVisibility(View.GONE);

                // Start player from the loaded page
                state = STATE.LOADED_START_CONTROL;
                // The one-second delay runs inside the page through JavaScript setTimeout, so
                // loadPlayer must exist as a global function in the generated HTML.
                String loadPlayerFunc = "setTimeout(loadPlayer, 1000)";
                webView.evaluateJavascript(loadPlayerFunc, null);
            }

    }

    public void loadWebPage(final String htmFileName) {
        // Loads from the app's assets/kaltura folder through the android_asset file URL.
        webView.loadUrl("file:///android_asset/kaltura/" + htmFileName);
    }

    @Override
    public void hiding() {
        log ("hiding");
    }

    @Override
    public void showing() {
        log ("showing");
    }

    @Override
    protected View getMainView() {
        return webView;
    }


    /**
     * Returns null when the video can be played, or a message for the first problem found. Missing
     * info or properties gives the provider error. A provider other than kaltura in any case gives
     * the unknown-provider error, with a null provider shown as "?". A video that is not ready
     * gives the not-ready error. For example, the provider "Kaltura" lowercases to "kaltura" and
     * passes.
     */
    private String getErrorStringIfVideoError() {
        // See if we are eligible for an error
        String msg = null;

        AdvancedVideoInfo info = previewObject.getAdvancedVideoInfo();
        if ( info == null || info.getProperties() == null ) {
            log ("No advanced video info structure found?");
            msg = getString(R.string.video_connection_provider_error, KALTURA_PROVIDER_NAME);
            return msg;
        }

        String provider = info.getProvider();
        if ( provider == null ) provider = "?";
        String providerLc = provider.toLowerCase();

        // Only the kaltura video provider is supported
        if ( !providerLc.equals(KALTURA_PROVIDER_NAME) ) {

            // Notify user no support

            log ("Unknown provider:" + provider);
            msg = getString(R.string.video_unknown_provider_error, provider);
            return msg;

        } else if ( !info.getProperties().isReady() ){
            msg = getString(R.string.video_not_ready_error);
            log ("Kaltura video not ready");
            return msg;
        }

        return msg ;
    }

    /**
     * Show boilerplate in error state or get Kaltura token via Public API
     */
    private void fetchKalturaSessionId() {

        // A message here means no token is requested and the error page is shown at once, which
        // also sets ERROR.
        String errorMsg = getErrorStringIfVideoError();
        if ( errorMsg != null ) {
            displayErrorPage(errorMsg);
            return;
        }

        // The token request below is keyed by this asset's id and version.
        videoAsset = previewObject.getCaasDigitalAsset();

            log ("SDK call to get Kaltura token for:"+videoAsset.getName());

            /**
             * NB: cannot run on UI thread etc..
             */
            Single.create(new GetAdvancedVideoProviderToken(sdk, videoAsset.getId(), videoAsset.getVersion()))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    (ProviderTokenResponse response)-> {

                                        log ("Advanced video Kaltura token received OK");
                                        // The token is stored on the asset before the player page
                                        // is built from it.
                                        videoAsset.setKalturaToken(response.getToken());
                                        // A preview the user has left builds no player page.
                                        if ( isAdded() ) loadKalturaPlayerPage();
                                    },
                                    e->{
                                        log ("Error getting provider token:"+e);
                                        // Any failure of the token request shows the general
                                        // error, unless the user has left the preview. That also
                                        // sets ERROR, which disarms the watchdog.
                                        if ( isAdded() ) generalError();
                                    }
                           );
    }

    /**
     * Method call to debug Kaltura player layout/size without loading video control
     */
    void debugLoad () {
        // Use to debug only - do not load real page - or you get infinite loop on UI
        log("loading...delay control by 5 seconds");
        // Loads the loading page and then, five seconds later on the UI thread, builds the player
        // page straight from the preview's item without requesting a token.
        loadWebPage("loading.html");

        getActivity().runOnUiThread(() ->
                new Handler().postDelayed(() -> {
                    CaasItem item = previewObject.getCaasItem();
                    // Only a digital asset carries the advanced video info the player page reads;
                    // any other item is just logged.
                    if ( item instanceof CaasDigitalAsset ) {
                        videoAsset = (CaasDigitalAsset) item;
                        loadKalturaPlayerPage();
                    } else {
                        log ("Unexpected error: previewObject.getCaasItem not a digital asset???");
                    }
                },
                5000));
    }


    /**
     * Runs at most once per fragment instance, because mediaLoaded is set at the end even when the
     * token step has already shown an error. With no item set, it returns with mediaLoaded still
     * false, so a later page finish can try again.
     */
    @Override
    protected void loadMedia() {

        log ("loadMedia");
        if ( mediaLoaded ) return;
        if ( !previewObject.hasItemSet() ) {
            log ("serverObtainedFile is null!!!");
            mediaLoaded = false;
            return;
        }

        // Get kaltura token if asset, and load the html/js
        fetchKalturaSessionId();


        // This is a one-shot 12000 ms watchdog. If the fragment is still added (the user has not
        // left the preview), no page has finished and no error is shown, the message depends on
        // the stage reached. LOADING_KALTURA gets the provider error with retry. Any earlier state
        // means the token step never completed, so it gets the general error.
        getActivity().runOnUiThread(() ->
                new Handler().postDelayed(() -> {
                    log ("load timeout reached");
                    if ( isAdded() && !isListenerAttached.get() && state != STATE.ERROR) {
                        // Timeout plus we havent been notified
                        log ("load timeout reached, show error");
                        if (state == STATE.LOADING_KALTURA) {
                            kalturaLoadingError();
                        } else {
                            // Token request probably timed out
                            generalError();
                        }
                    }
                },
                12000)); // Maybe unreliable if slow network

        // Set after the watchdog is armed, so further loading-page finishes cannot start a second
        // token request or a second watchdog.
        mediaLoaded = true;
    }

    /**
     * Loads underlying Kaltura Html/JS which loads the player
     */
    private void loadKalturaPlayerPage() {

        log("loadKalturaPlayerPage");

        if ( videoAsset == null ) {
            log ("video asset not set!");
            generalError();
            return;
        }

        webView.setVisibility(View.VISIBLE);

        // Partner and player ids are turned into strings by concatenation; the entry id and video
        // token are put in as they are.
        AdvancedVideoInfoProperties properties = videoAsset.getAdvancedVideoInfo().getProperties();
        Map<String,String> playerVars = new HashMap<>();
        playerVars.put("PARTNER_ID", ""+properties.getPartnerId());
        playerVars.put("UICONF_ID", ""+properties.getPlayerId());
        playerVars.put("ENTRY_ID", properties.getEntryId());
        playerVars.put("KS_TOKEN", properties.getVideoToken());
        playerVars.put("HEIGHT", ""+playerViewHeight);
        playerVars.put("WIDTH", ""+playerViewWidth);

        // Translations for locale specific languages
        boolean stringsLoaded = false;
        // The language tag decides which translation file is tried. English tags skip translation.
        // For example, "fr-CA" tries nls/fr-CA first and then nls/fr.
        String languageTag = Locale.getDefault().toLanguageTag();
        log ("Language tag="+languageTag);
        if ( !languageTag.startsWith("en") ) {

            // Try and load string resource file
            String stringsFileContent = readUiStringsFile(languageTag);
            if (stringsFileContent == null) {

                // Falls back to the base language by cutting the tag at its first hyphen.
                if ( languageTag.contains("-") ) {
                    languageTag = languageTag.substring(0, languageTag.indexOf('-'));
                    log ("retry with base language :"+languageTag);
                    stringsFileContent = readUiStringsFile(languageTag);
                }
            }

            if ( stringsFileContent == null ) {
                log ("Translated file not found - default to english");
            } else {

                // Format quoted string and remove all whitespace & prefix/postfix text e.g. "root:"
                String uiStrings = StringUtils.deleteWhitespace(stringsFileContent);
                // Takes the text between "root:" and the first "}},", with whitespace already
                // removed, then puts back the closing braces that the cut dropped. For example,
                // root:{player:{play:"Play"}}, becomes {player:{play:"Play"}}.
                uiStrings = StringUtils.substringBetween(uiStrings, "root:", "}},");
                uiStrings += "}}";
                if ( StringUtils.isNotEmpty(uiStrings) ) {
                    // Extract just the string structure {...} content of json file
                    languageTag = "\"" + languageTag + "\"";
                    // Produces template fragments; for example, UI_STRINGS becomes "fr" : {...}
                    // and LOCALE becomes , locale: "fr".
                    playerVars.put("UI_STRINGS", languageTag + " : " + uiStrings);
                    playerVars.put("LOCALE", ", locale: " + languageTag);
                    stringsLoaded = true;
                } else {
                    log ("Error parsing string file - default to english");
                }
            }
        }

        // Empty values make the UI_STRINGS and LOCALE placeholders disappear from the template, so
        // the player uses its English defaults.
        if ( !stringsLoaded) {
        // No locale strings so default to english
            playerVars.put("UI_STRINGS", "");
            playerVars.put("LOCALE", "");
        }

        String html = getKalturaHtmlFile();
        if ( html == null ) {
            log ("Unexpected error loading html from from assets???");
            generalError();
            return;
        }
        // replace variables in html

        for (String key : playerVars.keySet()) {
            String value = playerVars.get(key);
            // Replaces every occurrence of "$" plus the key. HashMap gives no fixed order, so no
            // placeholder name may start another placeholder name.
            html = StringUtils.replace(html, "$"+key, value);
        }

        // Set before loading, so the watchdog reports a provider error with retry if this page
        // never finishes.
        state = STATE.LOADING_KALTURA;

        // A null base URL loads the generated HTML with no origin for relative links, so the
        // template must refer to its resources by full URLs.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /**
     * @param filePath relative to assets folder
     * @return file contents
     */
    private String readAssetsFile(String filePath) {

        String ret = null;

        Context context = this.getContext();
        AssetManager assetManager = context.getAssets();
        try (InputStream in = assetManager.open(filePath)){

            ret = new Scanner(in, "UTF-8").useDelimiter("\\A").next();

        } catch (Exception e) {
            log ("Error reading file from assets:"+e);
            log ("File attempted to read:"+filePath);
        }

        return ret;
    }

    /**
     * Reads the translation file for one locale folder; a null result means that locale has no
     * translation.
     */
    private String readUiStringsFile(String locale) {

        // TODO - cache these as expensive operation of reading file on main ui thread
        return readAssetsFile("kaltura/nls/"+locale+"/kplayer_strings.js");
    }
    private String getKalturaHtmlFile() {
        return readAssetsFile("kaltura/KalturaPlayer.html");
    }


    /**
     * Check Throwable for Network related problems
     */
    public static boolean isNetworkError(Throwable t) {
        Throwable cause = t.getCause();
        if( cause == null ) {
            return false;
        } else if( cause instanceof SocketTimeoutException
                || cause instanceof UnknownHostException ) {

            return true;
        } else {
            return isNetworkError(cause);
        }
    }


    /**
     * For network failures, reports the current connection status to the hosting activity, but
     * only when an activity interface is attached.
     */
    private void handleNetworkError (Exception e) {

        if ( isNetworkError(e) && previewActivityInterface != null ) {

            ConnectionState state = CloudDocumentsApplication.getDOCSConnectionStatus();
            previewActivityInterface.onConnectionLost(state);
        }
    }

    public static boolean useKalturaPlayer() {

        return true;

    }

    @Override
    protected int getDefaultBoilerplateImageResId() {
        return DEFAULT_VIDEO_BOILERPLATE_IMAGE_RES_ID;
    }

    @Override
    protected int getDefaultBoilerplateTextResId() {
        return DEFAULT_VIDEO_BOILERPLATE_TEXT_RES_ID;
    }

    /**
     * The layout must contain kaltura_webview and video_preview_container, because onViewCreated
     * looks both up and uses them without null checks.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.file_preview_fragment_video_kaltura;
    }
}
