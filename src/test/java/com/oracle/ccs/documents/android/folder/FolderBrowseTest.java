/*
 * Robolectric tests of folder browsing. The first test opens nested folders from their rows,
 * checks the breadcrumb and goes back by tapping a crumb. The second test seeds 25 files and
 * checks the first page, loading the rest by scrolling, sorting by name descending, a refresh
 * after a server change, and that the options menu has no List/Grid item. FilesHost drives the
 * drawer, rows and layout.
 */
package com.oracle.ccs.documents.android.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.StandInServers;

/** Browse folders, with the breadcrumb, sort, refresh and paging. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FolderBrowseTest {

    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    @Test
    public void opensFoldersAndGoesBackByTheBreadcrumb() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        String reports = m_servers.content().addFolder("casey", null, "Reports");
        // Reports holds a subfolder and a file; the subfolder holds one file, so each level has a
        // known item count.
        String year = m_servers.content().addFolder("casey", reports, "2024");
        m_servers.content().addFile("casey", reports, "plan.txt", "plan".getBytes());
        m_servers.content().addFile("casey", year, "summary.txt", "sum".getBytes());
        Activity home = FilesHost.navigate(session.screen, R.id.nav_files);

        FilesHost.open(home, "Reports");
        // Opening a folder from the home screen starts a new FolderChildrenActivity.
        Activity folder = AppHost.start(FilesHost.nextExplicit(home));
        assertTrue(folder instanceof FolderChildrenActivity);
        assertEquals(Arrays.asList("2024", "plan.txt"), FilesHost.names(FilesHost.items(folder, 2)));

        // Opening a subfolder inside it does not, since the same activity is read for its items.
        FilesHost.open(folder, "2024");
        assertEquals(Arrays.asList("summary.txt"), FilesHost.names(FilesHost.items(folder, 1)));
        // The crumbs run root, Reports, 2024, so index 2 is the folder just opened.
        assertEquals("2024", FilesHost.breadcrumb(folder).get(2));
        // a file of one version is listed by its name alone
        assertEquals("summary.txt", ((TextView) FilesHost.row(folder, "summary.txt").findViewById(R.id.item_list_row_name)).getText().toString());

        ((ViewGroup) folder.findViewById(R.id.breadcrumb_layout)).getChildAt(1).performClick();
        assertEquals(Arrays.asList("2024", "plan.txt"), FilesHost.names(FilesHost.items(folder, 2)));
    }

    /** Sort by name descending, refresh after a change on the server, a second page, and no List/Grid. */
    @Test
    public void sortsRefreshesAndPages() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        List<String> names = new ArrayList<>();
        // The names run file10 to file34, 25 files; with two-digit numbers their string order
        // matches their numeric order.
        for (int i = 10; i < 35; i++) {
            names.add("file" + i + ".txt");
            m_servers.content().addFile("casey", null, "file" + i + ".txt", new byte[] {1});
        }
        Activity home = FilesHost.navigate(session.screen, R.id.nav_files);
        // The first load holds 20 items, so only that page is compared.
        assertEquals(names.subList(0, 20), FilesHost.names(FilesHost.items(home, 20)).subList(0, 20));

        RecyclerView list = FilesHost.find(FilesHost.list(home).getView(), RecyclerView.class);
        // Scrolling to the last row makes the list ask for the next page, after which all 25 names
        // are expected.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertEquals(names, FilesHost.shown(home, names));

        AppHost.clickMenu(home, R.id.osn_actionbar_id_sortby);
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        // The entry at index 1 of the sort dialog is name descending, so the expected names are
        // reversed.
        sort.getListView().performItemClick(null, 1, 1);
        Collections.reverse(names);
        assertEquals(names, FilesHost.shown(home, names));

        m_servers.content().addFile("casey", null, "zz.txt", new byte[] {1});
        AppHost.clickMenu(home, R.id.action_refresh);
        // In descending order zz.txt sorts ahead of every fileNN.txt, so it goes first.
        names.add(0, "zz.txt");
        // a refresh reloads as many items as were shown
        assertEquals(names.subList(0, 25), FilesHost.shown(home, names.subList(0, 25)));
        // the documents list offers no List/Grid switch
        assertNull(Shadows.shadowOf(home).getOptionsMenu().findItem(R.id.view_list_as_grid));
    }
}
