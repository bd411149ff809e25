package com.oracle.ccs.documents.android.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.folder.FilesHost;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import oracle.webcenter.sync.data.File;
import standin.StandInServers;

/** Acting on items from their row menu and from a multiple selection. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ItemActionsTest {

    /**
     * Null until a test has signed in, so stop() skips a test that failed before servers started.
     */
    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    /** Rename, favorite and delete from the row menu; the Favorites and Trash filters show the results. */
    @Test
    public void renamesFavoritesAndDeletesFromTheRowMenu() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        // addFile returns the file's GUID, which later forms the item id "fFileGUID:" + notes for
        // reading its tags back through the client.
        String notes = m_servers.content().addFile("casey", null, "notes.txt", new byte[] {1});
        m_servers.content().addFile("casey", null, "old.txt", new byte[] {2});
        Activity home = FilesHost.navigate(session.screen, R.id.nav_files);
        // Waits for the two seeded files to be listed before any row menu is used.
        FilesHost.items(home, 2);

        assertTrue(FilesHost.rowAction(home, "notes.txt", R.id.athena_id_action_rename));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.upload_rename_file_dialog_baseFileName)).setText("minutes");
        // Only the base name "minutes" is typed; the check below expects "minutes.txt", so the
        // dialog keeps the extension.
        rename.findViewById(R.id.oracle_button_ok_docs).performClick();
        assertEquals(Arrays.asList("minutes.txt", "old.txt"), FilesHost.shown(home, Arrays.asList("minutes.txt", "old.txt")));

        // an untagged item's tag dialog opens empty and saves only the tags typed
        assertTrue(FilesHost.rowAction(home, "minutes.txt", R.id.athena_id_action_edit_tag));
        // The tag dialog is a DialogFragment found by its fragment tag, and its content view is
        // searched directly.
        View tagDialog = ((DialogFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("edit_tag_dialog_fragment")).getView();
        TagsEditTextView tags = tagDialog.findViewById(R.id.edit_tag_dialog);
        // The dialog shows only after its fragment transaction runs, so the test waits for the
        // field to be shown.
        assertTrue(AppHost.waitFor(tags::isShown));
        assertEquals("", tags.getText().toString());
        // The field takes focus first, and each insert goes at the cursor, so the two inserts
        // yield "urgent,finance".
        tags.requestFocus();
        tags.getText().insert(tags.getSelectionStart(), "urgent,");
        tags.getText().insert(tags.getSelectionStart(), "finance");
        tagDialog.findViewById(R.id.oracle_button_ok_docs).performClick();
        // Tags are saved through the client off the main thread; the wait lets the save land, and
        // the assert repeated below makes a timeout fail with the values.
        AppHost.waitFor(() -> "urgent,finance".equals(DocsHost.client().getItemsService().getItemTags("fFileGUID:" + notes)));
        assertEquals("urgent,finance", DocsHost.client().getItemsService().getItemTags("fFileGUID:" + notes));

        assertTrue(FilesHost.rowAction(home, "minutes.txt", R.id.athena_id_action_favorite));
        assertTrue(FilesHost.rowAction(home, "old.txt", R.id.athena_id_action_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("minutes.txt"), FilesHost.shown(home, Arrays.asList("minutes.txt")));
        // A null parent lists the user's root folder on the server, which now holds only the
        // renamed file.
        assertEquals(Arrays.asList("minutes.txt"), m_servers.content().list("casey", null));

        FilesHost.filter(home, R.id.documents_filter_favorites);
        assertEquals(Arrays.asList("minutes.txt"), FilesHost.shown(home, Arrays.asList("minutes.txt")));
        FilesHost.filter(home, R.id.documents_filter_trash);
        // The deleted file is not gone for good; the Trash filter still lists it.
        assertEquals(Arrays.asList("old.txt"), FilesHost.shown(home, Arrays.asList("old.txt")));
    }

    /** Copy two selected files and move one from its row menu into a folder, then lock and unlock a file. */
    @Test
    public void copiesASelectionMovesLocksAndUnlocks() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        String archive = m_servers.content().addFolder("casey", null, "Archive");
        String a = m_servers.content().addFile("casey", null, "a.txt", new byte[] {1});
        m_servers.content().addFile("casey", null, "b.txt", new byte[] {2});
        m_servers.content().addFile("casey", null, "c.txt", new byte[] {3});
        Activity home = FilesHost.navigate(session.screen, R.id.nav_files);
        // Four items: the Archive folder and the three files.
        FilesHost.items(home, 4);

        assertTrue(FilesHost.selectionAction(home, R.id.athena_id_action_copy, "a.txt", "b.txt"));
        pickFolder(home, "Archive");
        // The copy finishes asynchronously, so the test waits until the Archive folder holds both
        // files.
        assertTrue(AppHost.waitFor(() -> m_servers.content().list("casey", archive).size() == 2));
        assertEquals(Arrays.asList("a.txt", "b.txt"), m_servers.content().list("casey", archive));

        assertTrue(FilesHost.rowAction(home, "c.txt", R.id.athena_id_action_move));
        pickFolder(home, "Archive");
        // After the move c.txt leaves the home list, while the folder is shown first, ahead of the
        // files.
        assertEquals(Arrays.asList("Archive", "a.txt", "b.txt"), FilesHost.shown(home, Arrays.asList("Archive", "a.txt", "b.txt")));
        assertTrue(m_servers.content().list("casey", archive).contains("c.txt"));

        assertTrue(FilesHost.rowAction(home, "a.txt", R.id.athena_id_action_lock));
        // once locked, the row menu offers to unlock
        FilesHost.items(home, items -> ((File) items.get(1)).isReserved());
        assertTrue(FilesHost.rowAction(home, "a.txt", R.id.athena_id_action_unlock));
        assertTrue(AppHost.waitFor(() -> !DocsHost.client().getItemsService().getFile("fFileGUID:" + a).isReserved()));

        // tags are edited one item at a time
        assertFalse(FilesHost.selectionAction(home, R.id.athena_id_action_edit_tag, "a.txt", "b.txt"));
    }

    /** Opens a folder of the copy or move dialog and picks it, as a user does. */
    private static void pickFolder(Activity screen, String name) throws InterruptedException {
        // The copy and move picker is found by its fragment tag, and the search runs in its
        // dialog's window.
        View picker = ((DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("folder.select.dialog"))
                .getDialog().getWindow().getDecorView();
        RecyclerView folders = FilesHost.find(picker, RecyclerView.class);
        View[] row = new View[1];
        // Rows appear only after the picker's list loads; each pass keeps the last visible row
        // whose texts contain the name, until one is found.
        assertTrue(AppHost.waitFor(() -> {
            for (int i = 0; i < folders.getChildCount(); i++) {
                row[0] = FilesHost.texts(folders.getChildAt(i)).contains(name) ? folders.getChildAt(i) : row[0];
            }
            return row[0] != null;
        }));
        row[0].performClick();
        // The breadcrumb names the folder once the picker has entered it; OK is pressed only then,
        // so the chosen folder is the target.
        assertTrue(AppHost.waitFor(() -> FilesHost.texts(picker.findViewById(R.id.breadcrumb_layout)).contains(name)));
        picker.findViewById(R.id.oracle_button_ok_docs).performClick();
    }
}
