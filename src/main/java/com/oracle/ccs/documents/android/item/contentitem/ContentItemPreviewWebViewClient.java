/*
 * A WebView client for content-item tiles that serves the tiles' image requests from the app.
 * Requests whose URL contains "/assets/" are answered with PNG data. SVGs are read as a preview
 * stream through the sync client and drawn over a checkerboard; other images are loaded
 * synchronously through Glide. When no response is produced, the WebView loads the request
 * normally. The client also logs load errors and answers HTTP auth challenges from the management
 * client's host with that client's credentials.
 */
package com.oracle.ccs.documents.android.item.contentitem;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.FutureTarget;
import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.util.AuthorizationUtils;
import com.oracle.ccs.documents.android.util.SVGUtils;
import com.oracle.ccs.documents.android.util.Utils;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Logger;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;

import org.apache.commons.lang3.StringUtils;

public class ContentItemPreviewWebViewClient extends WebViewClient {
    /**
     * Supplies both the Glide image URL and the credentials for HTTP auth challenges.
     */
    private ContentManagementClient managementClient = null;
    protected static final Logger s_logger = LogUtil.getLogger(ContentItemPreviewWebViewClient.class);

    ContentItemPreviewWebViewClient(ContentManagementClient managementClient)
    {
        this.managementClient = managementClient;
    }

    /**
     * WebView calls this off the main thread, which is why the blocking Glide and preview-stream
     * loads below can run here.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        log("request = " +"\nurl = " +url+"\nmethod = "+request.getMethod());

        WebResourceResponse response = null;

        if (url.contains("/assets/")) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                // The format query parameter becomes the response's MIME type; a missing or blank
                // value falls back to "image".
                String contentType = uri.getQueryParameter("format");
                if (StringUtils.stripToNull(contentType) == null) {
                    contentType = "image";
                }

                if (SVGUtils.isSVG(uri)) {
                    response = getSVGImageWebResourceResponse(contentType, uri);
                } else {
                    response = getImageWebResourceResponseUsingGlide(view, contentType, url);
                }
            }
        }

        // A null response, whether for a non-asset URL or a failed load, lets the WebView fetch
        // the URL itself.
        if (response != null) {
            return response;
        }

        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Renders the SVG to a bitmap with checkerboard squares sized from a dimension resource and
     * returns it as PNG. Any exception, or a null stream, yields null.
     */
    private WebResourceResponse getSVGImageWebResourceResponse(String contentType,Uri uri)
    {
        WebResourceResponse webResourceResponse = null;

        try (InputStream is = getBitmapInputStreamUsingRIDC(uri)) {

            if (is != null) {
                int checkerboardSize = Math.round(ContentApplication.appCtx().getResources().getDimension(R.dimen.svg_thumbnail_checkerboard_square_size_content_items));
                Bitmap bitmap = SVGUtils.getSVGBitmapForThumbnailWithCheckerboard(is, checkerboardSize);

                ByteArrayOutputStream os = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                ByteArrayInputStream bit = new ByteArrayInputStream(os.toByteArray());
                webResourceResponse = new WebResourceResponse(contentType, "UTF-8", bit);
            }
        } catch (Exception e) {
        }

        return webResourceResponse;
    }

    /**
     * Needs at least eight path segments; with fewer it returns null. For the path
     * /a/b/c/d/e/ID/g/REV, the docId is "arCaaSGUID:ID" and the revision is "REV".
     */
    private InputStream getBitmapInputStreamUsingRIDC(Uri uri)
    {
        InputStream result = null;
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() >= 8) {
            String docId = "arCaaSGUID:" + pathSegments.get(5);
            String revision = pathSegments.get(7);

            result = SyncClientManager.getClient(ServerAccountManager.getLastAccessedAccountId())
                    .getPreviewService().getPreviewContentStream(docId, revision, false).getInputStream();
        }

        return result;
    }

    private InputStream getBitmapInputStreamUsingOkHttp(String url)
    {
        Headers headers = Headers.of(AuthorizationUtils.getAuthorizationAndCookieHeaders(AuthorizationUtils.TokenType.DOCS, null));
        log("ASSET: headers  = " + headers);

        OkHttpClient client = Welvatec.getAPI().getSession().getOkHttpClient().newBuilder().build();

        Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .get()
                .build();
        try {

            Response originalResponse = client.newCall(request).execute();
            if (originalResponse.body() == null) {
                log("ASSET : Exception getting image, body is null!");
            } else {
                originalResponse.body().byteStream();
            }
        } catch (IOException e) {
            log("ASSET : Exception getting image=" + e);
        }

        return null;
    }

    /**
     * Glide's disk cache is off, and the error drawable stands in for failed loads. get() blocks
     * until the bitmap is decoded. A null bitmap is replaced by the grey file icon, and any
     * exception gives a null response.
     */
    private WebResourceResponse getImageWebResourceResponseUsingGlide(View view,String contentType,String imageUrl)
    {
        WebResourceResponse result = null;
        GlideUrl glideUrl = Utils.getImageGlideUrl(managementClient,imageUrl);

        RequestBuilder<Bitmap> builder = Glide.with(view).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE);
        builder = builder.error(R.drawable.ic_ico_file_grey);
        FutureTarget<Bitmap> bitmapTarget = builder.load(glideUrl).submit();

        try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
            Bitmap bitmap = bitmapTarget.get();

            if (bitmap == null) {
                log("failed to load as image, just use placeholder image");
                Resources rsc = GlobalContext.getContext().getResources();

                bitmap = BitmapFactory.decodeResource(rsc, R.drawable.ic_ico_file_grey);
            }

            // PNG compression is lossless, so the quality value of 0 does not lower image quality.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, os);
            byte[] byteArray = os.toByteArray();

            ByteArrayInputStream bit = new ByteArrayInputStream(byteArray);

            log("ASSET: Image loaded using glide");

            result = new WebResourceResponse(contentType, "utf-8", bit);
        } catch (Exception e) {
            log("ASSET: exception getting bitmap with glide:" + e);
        }

        // Clears the Glide request whether or not the load succeeded, so the target does not stay
        // pending and the bitmap is released.
        Glide.with(view).clear(bitmapTarget);

        return result;
    }


    /**
     * Sends a GET with the DOCS authorization and cookie headers. The first argument is used as
     * the response's MIME type, and the content-encoding header, defaulting to utf-8, as its
     * encoding. The body is streamed rather than buffered, and an IOException gives null.
     */
    private WebResourceResponse getImageWebResourceResponseUsingOkHttp(String encoding, String url)
    {
        WebResourceResponse webResourceResponse = null;
        Headers headers = Headers.of(AuthorizationUtils.getAuthorizationAndCookieHeaders(AuthorizationUtils.TokenType.DOCS, null));
        log("ASSET: headers  = " + headers);

        OkHttpClient client = Welvatec.getAPI().getSession().getOkHttpClient().newBuilder().build();

        Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .get()
                .build();
        try {

            Response originalResponse = client.newCall(request).execute();
            if (originalResponse.body() == null) {
                log("ASSET : Exception getting image, body is null!");
            } else {
                InputStream actualInputStream = originalResponse.body().byteStream();

                webResourceResponse = new WebResourceResponse(
                        encoding,
                        originalResponse.header("content-encoding", "utf-8"),
                        actualInputStream);
            }
        } catch (IOException e) {
            webResourceResponse = null;
            log("ASSET : Exception getting image=" + e);
        }

        return webResourceResponse;
    }
    /**
     * Errors are only logged; the WebView keeps its default error behaviour.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        s_logger.severe("in onReceivedError " + error.toString());
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        s_logger.severe("in onReceivedHttpError " + errorResponse.toString());
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        s_logger.info("in onReceivedHttpAuthRequest ");
        // Auth challenges from the management client's server are answered with its user name and
        // password. Other hosts get the default handling, which cancels.
        if (!managementClient.getBaseUrl().host().equalsIgnoreCase(host)) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            return;
        }
        handler.proceed(managementClient.getAuthenticationManagementPolicy().getUserName(), managementClient.getAuthenticationManagementPolicy().getUserPassword());
    }

    // Logging is intentionally disabled.
    private void log(String message)
    {
    }

}
