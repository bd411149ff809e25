/*
 * Turns a content item into an HTML tile and shows it in a WebView, caching the HTML by the id it
 * was requested under. On a cache miss, populateContentItemView fetches the extended item on an
 * RxJava I/O thread and hands it to showContentItem on the main thread. showContentItem picks the
 * title, text and images for the item's tile layout. renderTileView turns those into a token map,
 * and replaceTokens fills the %NAME% placeholders of the tile.html template. storeHTMLandRefresh
 * then caches the result and either asks the list callback to rebind the row or reloads the view
 * from the cache. The template lives in a static field that each constructor overwrites, so a
 * handler must be constructed before replaceTokens is called.
 */
package com.oracle.ccs.documents.android.item.contentitem;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.core.text.HtmlCompat;

import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.util.FileType;
import com.oracle.ccs.documents.android.util.SVGUtils;
import com.oracle.ccs.mobile.util.StringUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.ExtendedCaasContentItem;
import oracle.cloud.mobile.cec.sdk.management.ExtendedContentItemField;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasContentItem;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasDigitalAsset;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetExtendedContentItem;
import oracle.cloud.mobile.oce.sdk.ContentClient;
import oracle.cloud.mobile.oce.sdk.ContentException;

public class ContentItemHandler {
    protected static final Logger s_logger = LogUtil.getLogger(ContentItemHandler.class);

    /**
     * Taken from the last accessed account in the constructor; when it is null, fetchContentItem
     * logs and returns without fetching.
     */
    private ContentManagementClient managementClient = null;
    /**
     * Rendered tile HTML keyed by the requested item id; clearCachedData replaces the map rather
     * than emptying it.
     */
    private Map<String, String> contentItemsMap = new HashMap<>();
    /**
     * May be null, in which case storeHTMLandRefresh reloads the WebView itself instead of asking
     * a list to rebind.
     */
    private ListCallback listCallback;

    /**
     * Shared by every instance and rewritten by each constructor, so the most recently constructed
     * handler decides the template that replaceTokens uses for all of them.
     */
    private static String HTML_CONTENT;

    /**
     * The reluctant +? makes "%A% and %B%" yield two matches, A and B, rather than one match
     * spanning both.
     */
    private static final Pattern pattern = Pattern.compile("\\%(.+?)\\%");
    /**
     * Bundled icon names used for media that is not a server image; types missing from the map
     * fall back to genericfile.svg.
     */
    private static Map<FileType, String> extensionToImageMap = new HashMap<>();

    static {
        extensionToImageMap.put(FileType.IMAGE, "imageplaceholder.svg");
        extensionToImageMap.put(FileType.SPREADSHEET, "spreadsheet.svg");
        extensionToImageMap.put(FileType.PRESENTATION, "presentation.svg");
        extensionToImageMap.put(FileType.TEXT, "genericfile.svg");
        extensionToImageMap.put(FileType.UNKNOWN, "genericfile.svg");
        extensionToImageMap.put(FileType.VIDEO, "media.svg");
        extensionToImageMap.put(FileType.MUSIC, "audio.svg");
        extensionToImageMap.put(FileType.PDF, "pdf.svg");
        extensionToImageMap.put(FileType.ZIP, "zip.svg");
        extensionToImageMap.put(FileType.WEB, "web.svg");
    }

    static String getLocalAssetImageFromFilename(String name) {
        String onDiskFileName = "doesnotexist.svg";
        if (name != null) {
            FileType fileType = FileType.getTypeForFileName(name);

            onDiskFileName = extensionToImageMap.get(fileType);
            if (onDiskFileName == null) {
                onDiskFileName = "genericfile.svg";
            }
        }

        return "file:///android_asset/html/" + onDiskFileName;
    }

    public ContentItemHandler(Context appContext, ListCallback listCallback) {
        this.listCallback = listCallback;
        this.managementClient = ServerAccountManager.getLastAccessedAccount().getContentManagementClient();

        HTML_CONTENT = getStringFromAssetFile(appContext, "html/tile.html");
    }

    public void clearCachedData() {
        this.contentItemsMap = new HashMap<>();
    }

    /**
     * Each call returns a new client that shares this handler's management client, which it uses
     * for image URLs and HTTP auth.
     */
    public ContentItemPreviewWebViewClient getNewMyWebViewClient() {
        return new ContentItemPreviewWebViewClient(managementClient);
    }

    public void populateContentItemView(WebView webView, String itemId,int itemIndex) {
        populateContentItemView(webView,itemId,itemIndex,true);
    }

    /**
     * On a cache hit the HTML is loaded with the account's DOCS connection URI as base URL, so
     * relative URLs in the template resolve against that server. On a miss the item is fetched
     * only when retryFetch is true; otherwise nothing happens.
     */
    private void populateContentItemView(WebView webView, String itemId,int itemIndex,boolean retryFetch) {
        String html = contentItemsMap.get(itemId);
        if (html != null) {
            webView.loadDataWithBaseURL(ServerAccountManager.getLastAccessedAccount().getDOCSConnectionUri(), html, "text/html; charset=utf-8", "utf-8", null);
        } else {
            if (retryFetch) {
                fetchContentItem(itemId, itemIndex,webView);
            }
        }
    }

    private void fetchContentItem(String itemId,int itemIndex,WebView webView)
    {
        if (managementClient == null)
        {
            s_logger.severe("Can't fetch content item without management client");
            return;
        }

        Single<ExtendedCaasContentItem> single = Single.create(new GetExtendedContentItem(managementClient,itemId));

        // The request runs on the I/O scheduler. The result is observed on the main thread because
        // showContentItem ends by touching the WebView and the cache. Errors go to handleSDKError,
        // so the view is left as it was.
        single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentItem -> showContentItem(itemId,contentItem,itemIndex,webView),
                this::handleSDKError);
    }

    private void handleSDKError(Throwable throwable)
    {
        // ContentException is logged with its verbose message; other throwables are logged as they are.
        if (throwable instanceof ContentException) {
            s_logger.severe("SDK error:" + ((ContentException) throwable).getVerboseErrorMessage());
            throwable.printStackTrace();
        } else {
            s_logger.severe("SDK error:" + throwable);
        }
    }


    /**
     * Title and text are HTML-encoded before being placed in the template. Each layout group
     * passes only the parts it shows: text-flow tiles drop the title, text-only tiles drop the
     * image, and media tiles drop both. Tile 16 passes the image list. Any other layout goes to
     * renderDefaultTileView.
     */
    private void showContentItem(String itemId,ExtendedCaasContentItem contentItem,int itemIndex, WebView webView)
    {
        Tile t = new Tile(contentItem);
        String title = encodeText(t.getTitle());
        String text = encodeText(t.getText());
        switch (contentItem.getTileViewLayout()) {
            case TILE_1_MIXED_IMAGE_TOP_RHS_TEXT_FLOW:
            case TILE_2_MIXED_IMAGE_TOP_LHS_TEXT_FLOW:
            case TILE_5_MIXED_TEXT_TOP_LANDSCAPE_IMAGE_BOTTOM:
            case TILE_6_MIXED_LANDSCAPE_IMAGE_TOP_TEXT_BOTTOM:
                renderTileView(itemId,contentItem.getContentItem().getId(), itemIndex, webView, t.getTileNumber(), null, text, t.getImg());
                break;
            case TILE_3_MIXED_IMAGE_TOP_RHS_TITLE_TOP_LEFT_TEXT_FLOW:
            case TILE_4_MIXED_IMAGE_TOP_LHS_TITLE_TOP_RIGHT_TEXT_FLOW:
            case TILE_7_MIXED_PORTRAIT_IMAGE_LEFT_TITLE_TOP_RIGHT_TEXT_BOTTOM_RIGHT:
            case TILE_8_MIXED_TITLE_TOP_LANDSCAPE_IMAGE_MIDDLE_TEXT_BOTTOM:
                renderTileView(itemId,contentItem.getContentItem().getId(), itemIndex, webView, t.getTileNumber(), title, text, t.getImg());
                break;
            case TILE_9_TEXT_TEXT_ONLY:
            case TILE_10_TEXT_TWO_COLUMNS:
                renderTileView(itemId,contentItem.getContentItem().getId(), itemIndex, webView, t.getTileNumber(), null, text, null);
                break;
            case TILE_11_TEXT_TITLE_TOP_TEXT_BOTTOM:
            case TILE_12_TEXT_TITLE_LEFT_TEXT_RIGHT:
                renderTileView(itemId,contentItem.getContentItem().getId(), itemIndex, webView, t.getTileNumber(), title, text, null);
                break;
            case TILE_13_MEDIA_FULL_SCREEN_IMAGE:
            case TILE_14_MEDIA_PORTRAIT_CENTERED:
            case TILE_15_MEDIA_LANDSCAPE_CENTERED:
                renderTileView(itemId,contentItem.getContentItem().getId(), itemIndex, webView, t.getTileNumber(), null, null, t.getImg());
                break;
            case TILE_16_MEDIA_THREE_SQUARE_IMAGES:
                renderTileView(itemId,contentItem.getContentItem().getId(), itemIndex, webView, t.getTileNumber(), null, null, null, t.getImages());
                break;
            default:
                renderDefaultTileView(itemId,contentItem,itemIndex,webView);
                break;
        }
    }

    /**
     * Null passes through unchanged; renderTileView later turns a null title or text into an empty
     * string.
     */
    private static String encodeText(String text)
    {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * The HTML is cached under the requested id, the id that populateContentItemView looks up.
     * With a list callback the list rebinds that index; otherwise the view is reloaded from the
     * cache using the requested id.
     */
    private void storeHTMLandRefresh(String itemId,String html,int itemIndex,WebView webView,String requestedId)
    {
        contentItemsMap.put(requestedId,html);

        if (listCallback != null) {
            listCallback.refreshUI(itemIndex);
        }
        else {
            populateContentItemView(webView,requestedId, itemIndex, true);
        }
    }

    /**
     * Builds a tile from every field when the layout is not one of the known ones. The first field
     * carrying a digital asset becomes the image and adds no text. Other non-empty values, with
     * HTML flattened to plain text, are encoded and joined with two <br/>. If the field map is
     * null, nothing is rendered or cached.
     */
    private void renderDefaultTileView(String itemId,ExtendedCaasContentItem contentItem, int itemIndex,WebView webView)
    {
        StringBuffer sb = new StringBuffer();
        CaasContentItem item = contentItem.getContentItem();
        Map<String, ExtendedContentItemField> extendedContentItemFieldMap = contentItem.getExtendedContentItemFieldMap();
        if (extendedContentItemFieldMap == null)
            return;

        CaasDigitalAsset digitalAsset = null;
        for (Map.Entry<String, ExtendedContentItemField> entry : extendedContentItemFieldMap.entrySet()) {
            // Looks the entry up again by its key, which gives the same value as entry.getValue().
            ExtendedContentItemField f = extendedContentItemFieldMap.get(entry.getKey());
            if (f != null) {
                // Once an asset has been found, later fields are read only for their string value,
                // even if they carry assets too.
                if (digitalAsset == null) {
                    digitalAsset = f.getDigitalAsset();
                    if (digitalAsset != null)
                        continue;
                }
                String content = f.getValueAsString();
                ContentClient.log("[caas]", content);
                if (StringUtil.isNotEmpty(content)) {
                    if (f.isHtml()) {
                        // Flattening before encoding means any markup in the field shows as plain
                        // text rather than being rendered.
                        content = HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
                    }

                    sb.append(encodeText(content) + "<br/><br/>");
                }
            }
        }

        // Tile 13 shows just the image when the item itself is a digital asset, tile 1 shows image
        // plus text, and tile 9 shows text only.
        if (digitalAsset != null) {
            if (item.isDigitalAsset()) {
                renderTileView(itemId,contentItem.getContentItem().getId(), itemIndex, webView, 13, null, null, digitalAsset);
            }
            else {
                renderTileView(itemId,contentItem.getContentItem().getId(), itemIndex, webView, 1, null, sb.toString(), digitalAsset);
            }
        } else {
            renderTileView(itemId,contentItem.getContentItem().getId(), itemIndex, webView, 9, null, sb.toString(), null);
        }
    }

    /**
     * Sizes the buffer from available(), decodes it with the platform default charset, and returns
     * null if the asset cannot be opened or read.
     */
    private String getStringFromAssetFile(Context appContext,String filePath) {
        String rtnString = null;

        try (InputStream fileInputStream = appContext.getAssets().open(filePath)) {
            int size = fileInputStream.available();
            byte[] buffer = new byte[size];
            fileInputStream.read(buffer);
            rtnString = new String(buffer);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return rtnString;
    }

    /**
     * SVG items get a download URL with the version and name appended, as base + "/" + version +
     * "/" + name. Other items get the thumbnail URL. A null item gives null.
     */
    private String buildImageUrl(CaasItem item) {
        if (item != null) {
            if (SVGUtils.isSVG(item.getName())) {
                return managementClient.buildDigitalAssetDownloadUrl(item.getId()) + "/" + item.getVersion()+ "/" + item.getName();
            }
            else {
                return managementClient.buildDigitalAssetThumbnailUrl(item.getId());
            }
        }

        return null;
    }


    private static boolean isImage(CaasItem item) {
        boolean image = false;
        if (item != null && FileType.getTypeForFileName(item.getName()) == FileType.IMAGE) {
            image = true;
        }

        return image;
    }

    /**
     * Image items get server URLs; any other item, and null, gets a bundled icon URL from
     * getLocalAssetImageFromFilename.
     */
    private String getImageUrl(CaasItem caasItem)
    {
        String imageUrl;
        if (isImage(caasItem)) {
            imageUrl = buildImageUrl(caasItem);
        } else {
            imageUrl = getLocalAssetImageFromFilename((caasItem == null) ? null : caasItem.getName());
        }

        return imageUrl;
    }

    /**
     * Index 0 fills the plain tokens NO_MEDIA and IMAGE. An index n above 0 fills NO_MEDIAn and
     * IMAGEn, so slot 2 uses NO_MEDIA2 and IMAGE2.
     */
    private void updateImageReferences(Map<String,String> tokens,CaasItem caasItem,int itemIndex)
    {
        String noMediaToken = "NO_MEDIA";
        String imageUrlToken = "IMAGE";

        if (itemIndex > 0) {
            noMediaToken = noMediaToken + itemIndex;
            imageUrlToken = imageUrlToken + itemIndex;
        }

        String imageUrl = getImageUrl(caasItem);

        // NO_MEDIA becomes " noMedia", with a leading space, when the URL points at a bundled
        // asset, and an empty string when it points at the server.
        tokens.put(noMediaToken,(imageUrl.contains("android_asset") ? " noMedia" : ""));
        tokens.put(imageUrlToken,imageUrl);
    }

    /**
     * gridItem is the requested id and becomes the cache key. id is the content item's own id and
     * is passed on as storeHTMLandRefresh's itemId, which that method does not use for caching.
     */
    private void renderTileView(String gridItem,String id, int itemIndex, WebView webView, int tileNumber, String title, String text, CaasItem img, List<CaasItem> images) {
        Map<String, String> tokens = new HashMap<>();

        tokens.put("TILE_NUMBER", "" + tileNumber);

        // Slot 0 is always filled, so a null img still sets IMAGE to the doesnotexist.svg asset
        // URL and NO_MEDIA to " noMedia".
        updateImageReferences(tokens,img,0);

        // With a list, images fill slots 1 onward and the loop below pads up to slot 3 with null
        // items. For example, two images fill slots 1 and 2, and slot 3 gets the bundled icon.
        if (images != null) {
            int i = 1;
            for (CaasItem image : images) {
                updateImageReferences(tokens,image,i++);
            }

            while (i < 4) {
                updateImageReferences(tokens,null,i++);
            }
        }

        tokens.put("TITLE", title == null ? "" : title);
        tokens.put("TEXT", text == null ? "" : text);

        storeHTMLandRefresh(id,replaceTokens(tokens),itemIndex,webView,gridItem);
    }


    /**
     * Copies the template, replacing each %NAME% with the value stored under NAME. A name with no
     * entry is copied back with its percent signs. Values are appended as they are, so $ and \ in
     * them have no special meaning. For example, "<b>%TITLE%</b>" with TITLE="Hi" gives
     * "<b>Hi</b>".
     */
    public static String replaceTokens(Map<String,String> tokens) {
        Matcher matcher = pattern.matcher(HTML_CONTENT);
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (matcher.find()) {
            String replacement = tokens.get(matcher.group(1));
            builder.append(HTML_CONTENT.substring(i, matcher.start()));
            if (replacement == null) {
                builder.append(matcher.group(0));
            }
            else {
                builder.append(replacement);
            }
            i = matcher.end();
        }
        // Appends whatever follows the last placeholder, or the whole template if there were none.
        builder.append(HTML_CONTENT.substring(i));
        return builder.toString();

    }


    private void renderTileView(String gridItem,String id, int itemIndex, WebView webView, int tileNumber, String title, String text, CaasItem img) {
        renderTileView(gridItem,id, itemIndex, webView, tileNumber, title, text, img,null);
    }

    /**
     * Lets a list rebind the row at itemIndex once its HTML is in the cache, so the next
     * populateContentItemView call finds a hit.
     */
    public interface ListCallback {
        void refreshUI(int itemIndex);
    }
}
