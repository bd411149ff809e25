package com.oracle.ccs.documents.android.application;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.oracle.ccs.documents.android.BaseFragmentActivity;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.webcenter.cloud.documents.android.R;

import org.apache.commons.lang3.Validate;

public final class LegalActivity extends BaseFragmentActivity implements
        ServerAccountManager.ConnectionProfileNotRequired
{

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_no_nav);

        final Intent intent = getIntent();

        final String uri = intent.getDataString();
        // A URI outside that folder throws IllegalArgumentException, so no other page can be
        // loaded here.
        Validate.isTrue(uri.startsWith("file:///android_asset/legal/"), "Not a legal asset URI");

        final WebView webview = new WebView(this);
        // The page text is decoded as UTF-8.
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.loadUrl(uri);
        // The WebView replaces the layout set above.
        setContentView(webview);

        // Blank the title while the legal page is shown
        setTitle("\u00a0");
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Home closes this screen instead of going up the hierarchy.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
