package com.oracle.ccs.documents.android.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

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

import standin.StandInServers;

/** D4: acting on items from their row menu and from a multiple selection. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ItemActionsTest {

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
        String notes = m_servers.content().addFile("casey", null, "notes.txt", new byte[] {1});
        m_servers.content().addFile("casey", null, "old.txt", new byte[] {2});
        Activity home = FilesHost.navigate(session.screen, R.id.nav_files);
        FilesHost.items(home, 2);

        assertTrue(FilesHost.rowAction(home, "notes.txt", R.id.athena_id_action_rename));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.upload_rename_file_dialog_baseFileName)).setText("minutes");
        rename.findViewById(R.id.oracle_button_ok_docs).performClick();
        assertEquals(Arrays.asList("minutes.txt", "old.txt"), FilesHost.shown(home, Arrays.asList("minutes.txt", "old.txt")));

        // an untagged item's tag dialog opens empty and saves only the tags typed
        assertTrue(FilesHost.rowAction(home, "minutes.txt", R.id.athena_id_action_edit_tag));
        View tagDialog = ((DialogFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("edit_tag_dialog_fragment")).getView();
        TagsEditTextView tags = tagDialog.findViewById(R.id.edit_tag_dialog);
        assertTrue(AppHost.waitFor(tags::isShown));
        assertEquals("", tags.getText().toString());
        tags.requestFocus();
        tags.getText().insert(tags.getSelectionStart(), "urgent,");
        tags.getText().insert(tags.getSelectionStart(), "finance");
        tagDialog.findViewById(R.id.oracle_button_ok_docs).performClick();
        AppHost.waitFor(() -> "urgent,finance".equals(DocsHost.client().getItemsService().getItemTags("fFileGUID:" + notes)));
        assertEquals("urgent,finance", DocsHost.client().getItemsService().getItemTags("fFileGUID:" + notes));

        assertTrue(FilesHost.rowAction(home, "minutes.txt", R.id.athena_id_action_favorite));
        assertTrue(FilesHost.rowAction(home, "old.txt", R.id.athena_id_action_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("minutes.txt"), FilesHost.shown(home, Arrays.asList("minutes.txt")));
        assertEquals(Arrays.asList("minutes.txt"), m_servers.content().list("casey", null));

        FilesHost.filter(home, R.id.documents_filter_favorites);
        assertEquals(Arrays.asList("minutes.txt"), FilesHost.shown(home, Arrays.asList("minutes.txt")));
        FilesHost.filter(home, R.id.documents_filter_trash);
        assertEquals(Arrays.asList("old.txt"), FilesHost.shown(home, Arrays.asList("old.txt")));
    }
}
