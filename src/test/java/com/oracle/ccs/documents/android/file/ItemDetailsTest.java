/*
 * Robolectric tests that sign a user in and seed a file with two versions on the session's
 * servers. The file's details are then opened from its row menu in Files, and the version history
 * tab is driven through each row's popup menu and confirmation dialog. notesDetails builds the
 * session and keeps its servers in m_servers, which stop closes after each test. Each test calls
 * notesDetails first, since the helpers and the synchronized block read that field.
 */
package com.oracle.ccs.documents.android.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import androidx.viewpager.widget.ViewPager;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.folder.FilesHost;
import com.oracle.ccs.documents.android.item.ItemDetailsTabbedActivity;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.List;

import standin.StandInServers;

/** Item details: properties and version history. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ItemDetailsTest {

    /**
     * Set by notesDetails; it stays null when a test fails before signing in, which is why stop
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
    public void showsPropertiesAndVersionHistory() throws Exception {
        Activity details = notesDetails();
        assertTrue(details instanceof ItemDetailsTabbedActivity);
        ViewPager pager = FilesHost.find(details.getWindow().getDecorView(), ViewPager.class);
        // texts collects only the shown text views, so this reads the properties tab; "4 B" is the
        // size of "two!", the latest version's content.
        List<String> properties = FilesHost.texts(details.getWindow().getDecorView());
        assertTrue(properties.containsAll(Arrays.asList("notes.txt", "4 B")));
        // Page index 2 is the version history tab, whose adapter title the next assertion checks.
        pager.setCurrentItem(2);
        assertEquals(details.getString(R.string.item_properties_vh_tab_cloud), pager.getAdapter().getPageTitle(2));
        ListView versions = versions(details);
        ListView shown = versions;
        // Two rows, one per seeded version ("one", then "two!"), newest first.
        assertTrue(AppHost.waitFor(() -> shown.getAdapter().getCount() == 2));

        // the older version (listed last) is made current: a third version with its content
        versionAction(details, versions, 1, R.id.action_make_current_version);
        // Making v1 current adds v3 with v1's content "one", 3 bytes, which sizeShown waits for on
        // the properties tab.
        assertTrue(AppHost.waitFor(() -> shown.getAdapter().getCount() == 3));
        assertEquals("3 B", sizeShown(details));

        // After the reload the rows are v3, v2, v1, so position 2 now deletes v1.
        versionAction(details, versions, 2, R.id.action_delete_version);
        assertTrue(AppHost.waitFor(() -> shown.getAdapter().getCount() == 2));
        // Lays the list out again so the reloaded rows exist as child views before their texts are
        // read.
        FilesHost.layout(details);
        // Each row's first texts include its "You, ..." label; the first four texts cover both
        // rows, and the filter keeps only those labels.
        assertEquals(Arrays.asList("You,  v3 (current)", "You,  v2"), FilesHost.texts(shown).subList(0, 4).stream()
                .filter(t -> t.startsWith("You")).collect(java.util.stream.Collectors.toList()));
    }

    /** A version's row menu, opened while a restore runs, still acts on that version after the list reloads. */
    @Test
    public void aRowMenuActsOnItsVersionAfterTheListReloads() throws Exception {
        Activity details = notesDetails();
        FilesHost.find(details.getWindow().getDecorView(), ViewPager.class).setCurrentItem(2);
        ListView versions = versions(details);
        ListView shown = versions;
        assertTrue(AppHost.waitFor(() -> shown.getAdapter().getCount() == 2));

        PopupMenu v1Menu;
        // Only the make-current request is held, so the row menu below is opened on the old
        // two-row list.
        synchronized (m_servers.content()) {
            // the server holds its answer, so v1 is still being made current when its row menu opens again
            versionAction(details, versions, 1, R.id.action_make_current_version);
            // Position 1 is v1's row in the two-row list, so the menu captured next belongs to v1.
            versions.getChildAt(1).findViewById(R.id.osn_row_action_more).performClick();
            v1Menu = ShadowPopupMenu.getLatestPopupMenu();
        }
        // Once the lock is released, v1 moves to position 2. A menu that resolved its version by
        // row position would now hit v2, and the final assertion would fail.
        assertTrue(AppHost.waitFor(() -> shown.getAdapter().getCount() == 3)); // v3 (current), v2, v1
        Shadows.shadowOf(v1Menu).getOnMenuItemClickListener().onMenuItemClick(v1Menu.getMenu().findItem(R.id.action_delete_version));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> shown.getAdapter().getCount() == 2));
        FilesHost.layout(details);
        assertEquals(Arrays.asList("You,  v3 (current)", "You,  v2"), FilesHost.texts(shown).stream()
                .filter(t -> t.startsWith("You")).collect(java.util.stream.Collectors.toList()));
    }

    /** casey's notes.txt with two versions, its details opened from its row's Properties in Files. */
    private Activity notesDetails() throws Exception {
        // Signs in and keeps the session's servers in m_servers, so stop can close them even if a
        // later step fails.
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        // addFile returns the new file's id, which addVersion needs to add the second version to
        // the same file.
        String file = m_servers.content().addFile("casey", null, "notes.txt", "one".getBytes());
        m_servers.content().addVersion("casey", file, "two!".getBytes());
        Activity home = FilesHost.navigate(session.screen, R.id.nav_files);
        FilesHost.items(home, 1);
        // rowAction returns false when the Properties entry is missing or hidden, so the test
        // fails here rather than later.
        assertTrue(FilesHost.rowAction(home, "notes.txt", R.id.athena_id_action_properties));
        return AppHost.start(FilesHost.nextExplicit(home));
    }

    /** The list of the details' version history tab. */
    private static ListView versions(Activity details) {
        // The loop keeps the last list whose adapter is a VersionHistoryAdapter; it returns null
        // when no tab has built one yet.
        ListView versions = null;
        for (ListView list : FilesHost.all(details.getWindow().getDecorView(), ListView.class)) {
            versions = list.getAdapter() instanceof VersionHistoryAdapter ? list : versions;
        }
        return versions;
    }

    /** Through the version row's menu and the confirmation, as a user does. */
    private static void versionAction(Activity details, ListView versions, int position, int actionId) throws InterruptedException {
        // Laying out first ensures the row at the given position exists as a child view.
        FilesHost.layout(details);
        versions.getChildAt(position).findViewById(R.id.osn_row_action_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener with the action's item, which is the path a tap on that
        // entry takes.
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(actionId));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Polls the properties tab for "3 B" and returns the last size read, so a timeout still
     * reports what was shown.
     */
    private static String sizeShown(Activity details) throws InterruptedException {
        String[] size = new String[1];
        AppHost.waitFor(() -> {
            List<String> texts = FilesHost.texts(details.getWindow().getDecorView());
            // The value sits right after the Size label. If the label is missing, indexOf gives
            // -1, so the first text on screen is read instead.
            size[0] = texts.get(texts.indexOf(details.getString(R.string.file_detail_row_label_size)) + 1);
            return size[0].equals("3 B");
        });
        return size[0];
    }
}
