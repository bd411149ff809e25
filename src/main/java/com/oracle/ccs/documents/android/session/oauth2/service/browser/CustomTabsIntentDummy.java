package com.oracle.ccs.documents.android.session.oauth2.service.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens pages of the sign-in flow in the browser. It takes the place of a Custom Tabs intent; the
 * toolbar color of a Custom Tab has no effect here.
 */
public final class CustomTabsIntentDummy {

    public final Intent intent;

    private CustomTabsIntentDummy(Intent intent) {
        this.intent = intent;
    }

    public void launchUrl(Context context, Uri url) {
        Intent view = new Intent(intent).setData(url);
        if (!(context instanceof android.app.Activity)) {
            view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(view);
    }

    public static final class Builder {

        public Builder setToolbarColor(int color) {
            return this;
        }

        public CustomTabsIntentDummy build() {
            return new CustomTabsIntentDummy(new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE));
        }
    }
}
