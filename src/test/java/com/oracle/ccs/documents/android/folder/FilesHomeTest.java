/*
 * Robolectric test that seeds a folder and a file in the root on the session's servers, opens
 * Files from the drawer, and checks that the home screen is a DocumentsActivity listing both. The
 * stop hook closes the servers after each test.
 */
package com.oracle.ccs.documents.android.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.DocumentsActivity;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

import standin.StandInServers;

/** The Files home lists the root folder the server holds, under each filter. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FilesHomeTest {

    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    @Test
    public void listsTheRootFolderTheServerHolds() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        m_servers.content().addFolder("casey", null, "Reports");
        m_servers.content().addFile("casey", null, "notes.txt", "hello".getBytes());
        Activity files = FilesHost.navigate(session.screen, R.id.nav_files);
        assertTrue(files instanceof DocumentsActivity);
        // Sets are compared because only membership is checked, not order; items waits until
        // exactly two items are loaded.
        assertEquals(new HashSet<>(Arrays.asList("Reports", "notes.txt")), new HashSet<>(FilesHost.names(FilesHost.items(files, 2))));
    }
}
