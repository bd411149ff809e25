package com.oracle.ccs.documents.android.actionfmwk;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.oracle.ccs.documents.android.DocsBaseFragment;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.users.GetCurrentUserProfileTask;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.ActionFrameworkUtils;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.AFAction;
import oracle.webcenter.sync.data.AFInvoke;
import oracle.webcenter.sync.data.AppLink;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.UserInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment showing the web view for an Action Framework UI action.
 */
public class AFActionFragment extends DocsBaseFragment {

    private static final Logger LOGGER = LogUtil.getLogger(AFActionFragment.class);

    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Set in onViewCreated from the default client and passed to the user profile and AppLink
     * tasks.
     */
    private String serverAccountId;

    //Data required to handle action's UI
    private AFAction action;
    /**
     * Both start null and are filled by bus events; once set, each is not requested again.
     */
    private AppLink appLink = null;
    private UserInfo userInfo = null;
    private Item item;
    private RequestContext requestContext;

    /**
     * Uses the same argument keys the activity reads from its intent; the request context is left
     * out when null, so onCreate reads it back as null.
     */
    public static AFActionFragment newInstance(final Item item, final AFAction action, final RequestContext requestContext) {
        final Bundle args = new Bundle();
        args.putSerializable("oracle.wcc.intent.extra.CONTENT_ITEM", item);
        args.putSerializable("oracle.wcc.intent.extra.AF_ACTION", action);
        if (requestContext != null) {
            args.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
        }
        final AFActionFragment fragment = new AFActionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        item = (Item) args.getSerializable("oracle.wcc.intent.extra.CONTENT_ITEM");
        action = (AFAction) args.getSerializable("oracle.wcc.intent.extra.AF_ACTION");
        requestContext = (RequestContext) args.getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");

        // Registering here lets onUserProfileRetrieved and onAppLinkRetrieved receive the results
        // of the tasks started from getDataOrDisplayWebView.
        scopedBus.register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //So Back key for WebView will be processed
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Back first steps back through WebView history; returning false once there is no history
        // lets the activity handle Back and close.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.custom_actions_webview_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        serverAccountId = SyncClientManager.getClient().getServerAccountId();

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        webView = (WebView) view.findViewById(R.id.custom_action_webview);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Once the page reports 100 percent, the progress bar is hidden and the WebView is
                // shown.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Starts the fetch chain; each event handler calls back into getDataOrDisplayWebView until
        // nothing is missing.
        getDataOrDisplayWebView();
    }

    /**
     * Retrieve data required to handle action's URL expression OR if we have all data
     * then display the webview for the action.  This uses the Otto Event Bus to
     * handle asynchronous retrieval of information.
     */
    private void getDataOrDisplayWebView() {
        AFInvoke invoke = action.getInvoke();

        //Check what data we need
        boolean needAppLink = (appLink == null && appLinkNeeded(invoke));
        // User info is also needed whenever an AppLink is, because the AppLink request passes
        // userInfo. The order is therefore always profile, then AppLink, then display.
        boolean needUserInfo = userInfo == null && (userInfoNeeded(invoke) || needAppLink);

        // Each pass starts at most one request and the result event re-enters this method, so at
        // most two round trips happen before the page loads.
        if (needUserInfo) {
            //Get the current user detail for action's URL expression
            GetCurrentUserProfileTask.getUserProfile(R.string.error_getting_user_profile, serverAccountId, true);
        } else if (needAppLink) {
            //Get appLink
            AFAppLinkTask.createAppLink(R.string.error_creating_app_link, serverAccountId, item.getId(), userInfo, action.getInvoke().getAppLinkRole());
        } else {
            displayWebView();
        }
    }

    /**
     * @param invoke
     * @return true if userInfo is required for parsing action's URL or data expression
     */
    private boolean userInfoNeeded(final AFInvoke invoke) {
        // The URL is always checked; the data expression is checked only when it has
        // non-whitespace content.
        return ActionFrameworkUtils.isUserInfoRequired(invoke.getUrl()) ||
            (StringUtils.stripToNull(invoke.getData()) != null &&
             ActionFrameworkUtils.isUserInfoRequired(invoke.getData()));
    }

    /**
     * @param invoke
     * @return true if AppLink is required for parsing action's URL or data expression
     */
    private boolean appLinkNeeded(final AFInvoke invoke) {
        return ActionFrameworkUtils.isAppLinkInfoRequired(invoke.getUrl()) ||
            (StringUtils.stripToNull(invoke.getData()) != null &&
             ActionFrameworkUtils.isAppLinkInfoRequired(invoke.getData()));

    }

    /**
     * Event received from the GetCurrentUserProfile task via the Otto event bus
     *
     * @param userInfo
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onUserProfileRetrieved(final UserInfo userInfo) {
        // Any UserInfo event delivered to this fragment is stored, whichever request produced it.
        this.userInfo = userInfo;
        getDataOrDisplayWebView();
    }

    /**
     * Event received from the AFAppLink task via the Otto Event Bus
     *
     * @param appLink
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onAppLinkRetrieved(final AppLink appLink) {
        this.appLink = appLink;
        getDataOrDisplayWebView();
    }

    /**
     * Handle displaying the WebView for the action's UI.
     */
    private void displayWebView() {
        //Render the view
        String url = ActionFrameworkUtils.parseInvokeExpression(action.getInvoke().getUrl(), item, userInfo, appLink, requestContext, true);
        LOGGER.log(Level.FINE, "Custom Action URL = " + url);

        //Execute based on invoke method
        AFInvoke invoke = action.getInvoke();
        // Only POST sends a body; every other method goes through loadUrl, which issues a GET.
        if (invoke.getMethod() == AFInvoke.AFInvokeMethodEnum.POST) {
            final byte[] dataBytes;
            if (StringUtils.stripToNull(invoke.getData()) != null) {
                final String postData = ActionFrameworkUtils.parseInvokeExpression(invoke.getData(), item, userInfo, appLink, requestContext, true);
                //WebView's postUrl expects the form-encoded body as raw bytes
                dataBytes = postData.getBytes();
            } else {
                // A blank data expression means the POST is sent with no body.
                dataBytes = null;
            }
            webView.postUrl(url, dataBytes);
        } else {
            webView.loadUrl(url);
        }
    }
}
