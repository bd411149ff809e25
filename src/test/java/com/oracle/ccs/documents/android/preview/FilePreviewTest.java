package com.oracle.ccs.documents.android.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.DocumentsActivity;
import com.oracle.ccs.documents.android.preview.document.bitmap.PreviewImageView;
import com.oracle.ccs.documents.android.preview.document.html.PreviewFragmentHTML5;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import standin.StandInServers;

/**
 * File preview from the Files list: a document in the HTML viewer (SVG page renditions) whose page picker turns its page,
 * a picture as a page image, the arrow on to the next file, a two-page scan whose page picker turns its page, and an SVG drawing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FilePreviewTest {

    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    @Test
    public void previewsADocumentAndAPictureFromTheList() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 120; i++) {
            text.append("line ").append(i).append('\n');
        }
        m_servers.content().addFile("casey", null, "notes.txt", text.toString().getBytes(StandardCharsets.UTF_8));
        m_servers.content().addFile("casey", null, "photo.png", AppHost.picture("png", 64, 48));
        m_servers.content().addFile("casey", null, "scan.tiff", tiff(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB),
                new BufferedImage(20, 15, BufferedImage.TYPE_INT_RGB)));
        m_servers.content().addFile("casey", null, "vector.svg", ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"10\">"
                + "<rect width=\"40\" height=\"10\" fill=\"red\"/></svg>").getBytes(StandardCharsets.UTF_8));
        DocumentsActivity files = PreviewHost.openFiles(session.screen, 4);

        // the document: its HTML5 view is loaded; the page manifest the viewer fetches through the app lists three pages
        Activity document = PreviewHost.tap(files, "notes.txt");
        assertTrue(document instanceof FilePreviewPaginatedActivity);
        AppHost.waitFor(() -> !PreviewHost.views(document, WebView.class).isEmpty()
                && Shadows.shadowOf(PreviewHost.views(document, WebView.class).get(0)).getLastLoadedUrl() != null);
        WebView web = PreviewHost.views(document, WebView.class).get(0);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(m_servers.url()) && url.contains("AuxRenditionType=html5"));
        String pages = body(web, url.replace("docview", "pvw.manifest.json"));
        assertEquals(pages, 3, pages.split("\"dpi\"").length - 1);
        // the viewer's script shows the first page, then has all three: the page picker shows, and a tap on a thumbnail turns the page
        PreviewFragmentHTML5.JavaScriptInterface viewer =
                (PreviewFragmentHTML5.JavaScriptInterface) Shadows.shadowOf(web).getJavascriptInterface("JSInterface");
        viewer.onPageChanged(0, 3);
        viewer.onFinalPageCountObtained(3);
        assertTrue(AppHost.waitFor(() -> pagePicker(document, 3) != null));
        // it opens closed, only its tab below the page; a tap on the tab opens it, and its thumbnails each load their own
        // page alone, at the address the app makes of the viewer's
        View sheet = (View) pagePicker(document, 3).getParent();
        TextView tab = sheet.findViewById(R.id.thumbnail_picker_tab);
        assertTabOnlyThenOpen(sheet);
        for (int n = 1; n <= 3; n++) {
            WebView shown = pagePicker(document, 3).getChildAt(n - 1).findViewById(R.id.preview_thumbnail_webview);
            assertTrue(AppHost.waitFor(() -> Shadows.shadowOf(shown).getLastLoadedUrl() != null));
            String page = body(web, Shadows.shadowOf(shown).getLastLoadedUrl());
            assertTrue(page, page.contains(body(web, url.replace("docview", "page" + n))) && page.split("<svg").length == 2);
        }
        View thumbnail = pagePicker(document, 3).getChildAt(2).findViewById(R.id.preview_thumbnail_webview);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            thumbnail.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
        }
        assertTrue(AppHost.waitFor(() -> document.getString(R.string.previews_loaded_curr_page_total_pages, 3, 3).equals(tab.getText().toString())));
        assertEquals("OIT.pages.moveto(2);", Shadows.shadowOf(web).getLastEvaluatedJavascript());

        // the picture: its page image is shown at its size, with an arrow to the other file
        Activity picture = PreviewHost.tap(files, "photo.png");
        AppHost.waitFor(() -> shownBitmap(picture) != null);
        assertEquals(64, shownBitmap(picture).getWidth());
        assertEquals(48, shownBitmap(picture).getHeight());
        assertTrue(AppHost.shown(picture, R.id.file_preview_next_left) || AppHost.shown(picture, R.id.file_preview_next_right));

        // the right arrow goes on to the scan; its page picker turns to the second page
        picture.findViewById(R.id.file_preview_next_right).performClick();
        assertTrue(AppHost.waitFor(() -> "scan.tiff".equals(String.valueOf(((AppCompatActivity) picture).getSupportActionBar().getTitle()))
                && pagePicker(picture, 2) != null));
        View picker = (View) pagePicker(picture, 2).getParent();
        assertTabOnlyThenOpen(picker);
        ImageView second = pagePicker(picture, 2).getChildAt(1).findViewById(R.id.preview_thumbnail);
        assertTrue(AppHost.waitFor(() -> second.getColorFilter() == null));
        second.performClick();
        TextView page = picker.findViewById(R.id.thumbnail_picker_tab);
        assertTrue(AppHost.waitFor(() -> picture.getString(R.string.previews_loaded_curr_page_total_pages, 2, 2).equals(page.getText().toString())));

        // the drawing: its SVG rendition is drawn at the drawing's proportions
        Activity drawing = PreviewHost.tap(files, "vector.svg");
        AppHost.waitFor(() -> shownBitmap(drawing) != null);
        assertEquals(shownBitmap(drawing).getWidth(), 4 * shownBitmap(drawing).getHeight());
    }

    /** Only the tab of the collapsed page picker shows below the page; a tap on the tab opens it whole. */
    private static void assertTabOnlyThenOpen(View sheet) throws InterruptedException {
        View tab = sheet.findViewById(R.id.thumbnail_picker_tab);
        int bottom = ((View) sheet.getParent()).getHeight();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(sheet).getState());
        assertEquals(tab.getHeight(), bottom - sheet.getTop());
        tab.performClick();
        assertTrue(AppHost.waitFor(() -> bottom - sheet.getTop() == sheet.getHeight() && sheet.getHeight() > tab.getHeight()));
    }

    /** The page picker of a document of the given pages, once it shows them. */
    private static RecyclerView pagePicker(Activity preview, int pages) {
        for (RecyclerView list : PreviewHost.views(preview, RecyclerView.class)) {
            if (list.getId() == R.id.thumbnail_picker_list && list.getChildCount() == pages) {
                return list;
            }
        }
        return null;
    }

    static byte[] tiff(BufferedImage... pages) throws Exception {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.prepareWriteSequence(null);
            for (BufferedImage page : pages) {
                writer.writeToSequence(new IIOImage(page, null, null), null);
            }
            writer.endWriteSequence();
        }
        return out.toByteArray();
    }

    /** The bitmap of the page image on screen (a pager holds the neighbouring pages beside it). */
    private static Bitmap shownBitmap(Activity preview) {
        for (PreviewImageView view : PreviewHost.views(preview, PreviewImageView.class)) {
            if (view.getDrawable() instanceof BitmapDrawable && view.getGlobalVisibleRect(new Rect())) {
                return ((BitmapDrawable) view.getDrawable()).getBitmap();
            }
        }
        return null;
    }

    /** The answer to a GET of the address, as the WebView's client fetches it. */
    private static String body(WebView web, String url) throws Exception {
        WebResourceResponse answer = Shadows.shadowOf(web).getWebViewClient().shouldInterceptRequest(web, get(url));
        return new String(answer.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A GET of the page, as the WebView asks its client for it. */
    private static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
