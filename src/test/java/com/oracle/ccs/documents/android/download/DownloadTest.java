package com.oracle.ccs.documents.android.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.folder.FilesHost;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.InputStream;

import standin.StandInServers;

/** D9: download a file and open it in another app, with a progress dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DownloadTest {

    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    /** Open from the row menu: the file downloads, a chooser offers it, and the other app reads its bytes. */
    @Test
    public void opensADownloadedFileInAnotherApp() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        m_servers.content().addFile("casey", null, "notes.txt", "minutes of the meeting".getBytes("UTF-8"));
        DownloadHost.installViewer();
        Activity home = FilesHost.navigate(session.screen, R.id.nav_files);
        FilesHost.items(home, 1);

        assertTrue(FilesHost.rowAction(home, "notes.txt", R.id.athena_id_action_open));
        DownloadHost.deliverStarts();
        Intent[] chooser = new Intent[1];
        AppHost.waitFor(() -> (chooser[0] = Shadows.shadowOf(home).getNextStartedActivity()) != null);
        assertNotNull("no chooser", chooser[0]);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent view = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri file = view.getData();
        // Left open: closing a ParcelFileDescriptor under Robolectric needs --add-opens java.base/java.io.
        InputStream in = home.getContentResolver().openInputStream(file);
        assertEquals("minutes of the meeting", new String(in.readAllBytes(), "UTF-8"));
    }
}
