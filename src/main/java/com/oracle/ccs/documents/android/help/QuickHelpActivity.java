/*
 * Shows the platform's help pages in an in-app WebView under a progress bar. The URL comes from
 * HelpUrlBuilder using the device's default locale and the Android help type. Links whose host
 * ends in oracle.com stay inside the WebView; any other link is handed to whatever app handles
 * ACTION_VIEW. The WebChromeClient drives the progress bar, hiding it at 100 and showing it
 * otherwise. Back first walks the WebView's history, and the Up action closes the activity.
 */
package com.oracle.ccs.documents.android.help;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.oracle.ccs.documents.android.BaseFragmentActivity;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Locale;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.help.HelpType;
import oracle.webcenter.sync.client.help.HelpUrlBuilder;

/**
 * Activity to show quick help for the Android app via a web view. Most of the
 * work in this Activity involves finding the correct URL to the Android Help
 * page and ensuring the content is correctly rendered.
 */
public final class QuickHelpActivity extends BaseFragmentActivity implements ServerAccountManager.ConnectionProfileNotRequired {

    private static final Logger LOG = LogUtil.getLogger(QuickHelpActivity.class);

    private WebView webView;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_no_nav);
        initializeActionBar();

        RelativeLayout content = (RelativeLayout) findViewById(R.id.content_frame);
        // The WebView and progress bar are inflated into the content frame, so they must be looked
        // up only after this line.
        getLayoutInflater().inflate(R.layout.docs_webview_progressbar, content);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A small starting value gives visible progress before the page reports any of its own.
        progressBar.setProgress(10);
        progressBar.setMax(100);

        webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // JavaScript is turned on for the loaded help pages.
        settings.setJavaScriptEnabled(true);
        //Keep oracle.com links inside our webview, and open any external links in a browser
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                Uri uri = Uri.parse(url);
                final String host = uri.getHost();
                if(host != null && host.endsWith("oracle.com")) {
                    // Returning false lets the WebView load the URL itself.
                    return false;
                } else  {
                    // A URL with no host, such as one that Uri cannot parse into a host, also
                    // takes this branch and is offered to another app.
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LOG.warning("No activity found to handle link: " + e.getMessage());
                    }
                    // The URL is consumed even when no app could open it, so the WebView never
                    // loads it; the failure is only logged.
                    return true;
                }
            }

        });
        //To display the web url loading progress.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                if(newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    // Any value below 100 shows the bar again, so a new navigation after a
                    // finished load brings it back.
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

        });

        final HelpUrlBuilder urlBuilder = new HelpUrlBuilder();
        urlBuilder.setLocale(Locale.getDefault());
        urlBuilder.setId(HelpType.Android);

        final String url = urlBuilder.getUrl();
        LOG.info("Loading quick help with URL: " + url);
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back steps through the WebView's own history first; only when there is none does the
        // normal back handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The action bar's home or up button closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isDarkGrayDialogActivity() {
        return true;
    }

    @Override
    protected boolean showHomeAsUpEnabled() {
        return true;
    }

}
