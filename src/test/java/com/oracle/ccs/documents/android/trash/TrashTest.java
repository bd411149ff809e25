/*
 * Drives the trash screen from start to finish against servers started for a signed-in user. Three
 * files are put in the trash through the client's trash service. Restore, delete for good,
 * refresh, details and empty are then each done from the screen, and each result is checked both
 * on the screen and on the server. The single field holds the servers so the @After method can
 * stop them even when an assertion fails partway. trashOnServer reads the server's trash through
 * the client, not through the screen, so the server side is checked on its own.
 */
package com.oracle.ccs.documents.android.trash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.folder.FilesHost;
import com.oracle.ccs.documents.android.item.DocsHost;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Collections;

import oracle.webcenter.sync.client.FolderBrowseRequest;
import oracle.webcenter.sync.data.Item;
import standin.StandInServers;

/** The trash (restore, delete for good, empty, details) and the favorites list of the Files home. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TrashTest {

    /**
     * Set only once startSignedIn returns; it stays null if sign-in throws, which is why stop
     * checks it.
     */
    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    @Test
    public void trashRestoreDeleteForGoodEmptyAndDetails() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        // Each file goes into casey's home folder (null parent) and is trashed by the returned
        // guid with the "fFileGUID:" prefix.
        for (String name : Arrays.asList("a.txt", "b.txt", "c.txt")) {
            String guid = m_servers.content().addFile("casey", null, name, name.getBytes(StandardCharsets.UTF_8));
            DocsHost.client().getTrashService().moveItemsToTrash("fFileGUID:" + guid);
        }
        Activity trash = DocsHost.home(session.screen, R.id.documents_filter_trash);
        // The list is the reverse of trashing order: c.txt was trashed last and is listed first.
        assertEquals(Arrays.asList("c.txt", "b.txt", "a.txt"), DocsHost.names(trash));

        // Row 0 is c.txt; restoring it leaves b and a in the trash and makes c.txt the only file
        // in the home folder.
        DocsHost.rowMenu(trash, 0, R.id.athena_id_action_restore);
        DocsHost.confirm();
        assertTrue(AppHost.waitFor(() -> DocsHost.names(trash).equals(Arrays.asList("b.txt", "a.txt")), 1000));
        assertEquals(Collections.singletonList("c.txt"), m_servers.content().list("casey", null));

        // After the restore, row 0 is b.txt; deleting it for good leaves only a.txt in the
        // server's trash.
        DocsHost.rowMenu(trash, 0, R.id.athena_id_action_delete_permanently);
        DocsHost.confirm();
        assertTrue(AppHost.waitFor(() -> trashOnServer().equals(Collections.singletonList("a.txt")), 1000));
        // The screen is refreshed through its menu before its list is expected to match the
        // server.
        AppHost.clickMenu(trash, R.id.action_refresh);
        assertTrue(AppHost.waitFor(() -> DocsHost.names(trash).equals(Collections.singletonList("a.txt")), 1000));

        DocsHost.row(trash, 0).performClick();
        // The row click only records an intent; the test starts the details activity from it.
        Activity details = AppHost.start(FilesHost.nextExplicit(trash));
        assertTrue(details instanceof TrashItemDetailsActivity);
        assertTrue(AppHost.waitFor(() -> DocsHost.texts(details).contains("a.txt"), 1000));

        // Empty trash is chosen from the trash screen's menu, which is still present behind the
        // details screen.
        AppHost.clickMenu(trash, R.id.athena_id_action_empty_trash);
        DocsHost.confirm();
        assertTrue(AppHost.waitFor(() -> DocsHost.names(trash).isEmpty(), 1000));
        assertTrue(trashOnServer().isEmpty());
    }

    /**
     * Reads the first page of up to 50 trashed items starting at 0; no more than three are ever
     * trashed here.
     */
    private static List<String> trashOnServer() {
        List<String> names = new ArrayList<>();
        for (Item item : DocsHost.client().getTrashService().getTrashItems(FolderBrowseRequest.browse().pagination(0, 50)).getItems()) {
            names.add(item.getName());
        }
        return names;
    }
}
