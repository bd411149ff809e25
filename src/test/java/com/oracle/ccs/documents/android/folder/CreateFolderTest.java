package com.oracle.ccs.documents.android.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInServers;

/** D3: the add button's menu creates a folder where the user is. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CreateFolderTest {

    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    @Test
    public void createsAFolderFromTheAddMenu() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        m_servers.content().addFile("casey", null, "notes.txt", new byte[] {1});
        Activity home = FilesHost.navigate(session.screen, R.id.nav_files);
        FilesHost.items(home, 1);

        createFolder(home, "  Plans ");

        assertEquals(Arrays.asList("Plans", "notes.txt"), FilesHost.shown(home, Arrays.asList("Plans", "notes.txt")));
        assertTrue(m_servers.content().list("casey", null).contains("Plans"));

        createFolder(home, "Plans");
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(home.getString(R.string.folder_create_error_item_already_exists), ShadowToast.getTextOfLatestToast());
    }

    /** Through the add button's menu and the new folder dialog, as a user does. */
    private static void createFolder(Activity screen, String name) throws InterruptedException {
        screen.findViewById(R.id.athena_id_action_add).performClick();
        AppHost.waitFor(() -> AppHost.shown(screen, R.id.athena_id_action_create_folder));
        screen.findViewById(R.id.athena_id_action_create_folder).performClick();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.athena_edit_folder_name)).setText(name);
        dialog.findViewById(R.id.oracle_button_ok_docs).performClick();
    }
}
