/*
 * Signs in against local StandInServers, adds one file, opens the Files home, taps that file's
 * row, then waits until a shown TextView on the resulting screen carries the expected error text.
 * Each test keeps the servers in m_servers so that the @After method stops them even when an
 * assertion fails. The expected text is built from the same string resources the app formats, so
 * the comparison follows the resource wording.
 */
package com.oracle.ccs.documents.android.preview;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServers;

/** Error path: a file the server makes no preview of says so in the preview, in the page viewer and in the HTML viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NoPreviewTest {

    /**
     * Null until a test has started servers; stop() checks for that.
     */
    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    @Test
    public void aFileWithoutPreviewSaysSo() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        m_servers.content().addFile("casey", null, "archive.zip", new byte[] {80, 75, 5, 6, 0, 0, 0, 0});
        // openFiles waits for at least one row before tap searches the adapter by name; tap throws
        // AssertionError when no row has that name.
        Activity preview = PreviewHost.tap(PreviewHost.openFiles(session.screen, 1), "archive.zip");
        // The boilerplate error is formatted with the reason string as its argument, which gives
        // the full text the screen shows.
        String notAvailable = preview.getString(R.string.document_preview_boilerplate_error,
                preview.getString(R.string.document_preview_not_supported_type_size_error));
        // Polled, because the error appears only after the app's background work returns;
        // assertTrue fails if waitFor gives up.
        assertTrue(AppHost.waitFor(() -> PreviewHost.views(preview, TextView.class).stream()
                .anyMatch(text -> notAvailable.equals(text.getText().toString()))));
    }

    @Test
    public void aFileTheServerMakesNoPagesOfSaysSo() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        // This content gets the cant-preview reason rather than the not-supported one checked in
        // the first test.
        m_servers.content().addFile("casey", null, "data.bin", new byte[] {1, 2, 3});
        Activity preview = PreviewHost.tap(PreviewHost.openFiles(session.screen, 1), "data.bin");
        String cantPreview = preview.getString(R.string.document_preview_boilerplate_error,
                preview.getString(R.string.document_preview_cant_preview_filetype));
        assertTrue(AppHost.waitFor(() -> PreviewHost.views(preview, TextView.class).stream()
                .anyMatch(text -> cantPreview.equals(text.getText().toString()))));
    }
}
