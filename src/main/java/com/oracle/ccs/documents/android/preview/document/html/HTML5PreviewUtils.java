/*
 * Runs a JavaScript snippet in a preview WebView. When verbose logging is on for annotations or
 * for the HTML5 preview, it first logs the snippet, tagged as coming from the main or the
 * thumbnail WebView.
 */
package com.oracle.ccs.documents.android.preview.document.html;

import android.webkit.WebView;

import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationsRendererDelegate;

import java.util.logging.Logger;

public class HTML5PreviewUtils {

    private static final Logger LOGGER = LogUtil.getLogger(HTML5PreviewUtils.class);

    public static void callJavaScriptFunction(final WebView webView, final boolean isMainView, final String functionName) {
        if (AnnotationsRendererDelegate.isVerboseLog() || PreviewFragmentHTML5.isVerboseLog()) {
            final String prefix = isMainView ? "Executing JavaScript in Main WebView: " : "Executing JavaScript in Thumbnail WebView: ";
            LOGGER.info("[preview|Annotations] " + prefix + functionName);
        }
        // The null callback means the script's return value is discarded; like other WebView
        // calls, this must run on the UI thread.
        webView.evaluateJavascript(functionName, null);
    }
}
