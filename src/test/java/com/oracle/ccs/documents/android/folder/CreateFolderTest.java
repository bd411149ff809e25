/*
 * Robolectric test of the Files add menu. createFolder goes through the add button and the
 * new-folder dialog. The test checks that a padded name is trimmed, that a duplicate name raises
 * an error toast, and that a photo taken through the gallery's camera entry ends up in the root
 * folder on the server. add opens the menu and waits until the entry is shown before tapping it,
 * and createFolder waits for the dialog before typing into it.
 */
package com.oracle.ccs.documents.android.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.item.DocsHost;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.StandInServers;

/** The add button's menu creates a folder, and uploads a photo, where the user is. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CreateFolderTest {

    /**
     * Holds the session's servers so stop can close them; it is null if sign-in never happened.
     */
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
        // One seeded file gives items(home, 1) something to wait for, so the list is loaded before
        // the menu is used.
        m_servers.content().addFile("casey", null, "notes.txt", new byte[] {1});
        Activity home = FilesHost.navigate(session.screen, R.id.nav_files);
        FilesHost.items(home, 1);

        createFolder(home, "  Plans ");

        // The padded name is listed as "Plans", ahead of the file.
        assertEquals(Arrays.asList("Plans", "notes.txt"), FilesHost.shown(home, Arrays.asList("Plans", "notes.txt")));
        assertTrue(m_servers.content().list("casey", null).contains("Plans"));

        // The same name a second time must fail with the already-exists message.
        createFolder(home, "Plans");
        // The wait's result is ignored, so a missing toast shows up as a failed assertEquals on
        // the next line.
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(home.getString(R.string.folder_create_error_item_already_exists), ShadowToast.getTextOfLatestToast());

        // the photo entry opens the gallery, whose camera takes a picture that is uploaded here
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        add(home, R.id.athena_id_action_take_photo);
        Intent pick = FilesHost.nextExplicit(home);
        Activity gallery = AppHost.start(pick);
        AppHost.clickMenu(gallery, R.id.osn_id_intent_code_take_picture_upload_gallery);
        // The gallery starts the camera for a result; that intent carries the output URI the
        // picture must be written to.
        Intent capture = Shadows.shadowOf(gallery).getNextStartedActivityForResult().intent;
        // the camera app writes the picture into the file behind the output URI
        String photo = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        // Three bytes are written under the URI's last path segment in the app's external pictures
        // directory, where the capture result is read from.
        Files.write(new File(gallery.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo).toPath(), new byte[] {1, 2, 3});
        Shadows.shadowOf(gallery).receiveResult(capture, Activity.RESULT_OK, null);
        // Hands the gallery's result back to the Files screen under the original pick intent, so
        // home treats it as the answer to its own request.
        Shadows.shadowOf(home).receiveResult(pick, Shadows.shadowOf(gallery).getResultCode(), Shadows.shadowOf(gallery).getResultIntent());
        Activity upload = AppHost.start(FilesHost.nextExplicit(home));
        AppHost.clickMenu(upload, R.id.osn_menu_post_submit);
        // runUpload carries out the queued upload; the wait then polls the server's root listing
        // for the photo's file name.
        DocsHost.runUpload();
        assertTrue(AppHost.waitFor(() -> m_servers.content().list("casey", null).contains(photo)));
    }

    /** Opens the add button's menu and picks an entry, as a user does. */
    private static void add(Activity screen, int entryId) throws InterruptedException {
        screen.findViewById(R.id.athena_id_action_add).performClick();
        // The menu entries appear only after the add button is tapped, so the tap is made once the
        // entry is shown.
        AppHost.waitFor(() -> AppHost.shown(screen, entryId));
        screen.findViewById(entryId).performClick();
    }

    /** Through the add button's menu and the new folder dialog, as a user does. */
    private static void createFolder(Activity screen, String name) throws InterruptedException {
        add(screen, R.id.athena_id_action_create_folder);
        // The dialog is read only once it is showing, so the name field and OK button exist.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.athena_edit_folder_name)).setText(name);
        dialog.findViewById(R.id.oracle_button_ok_docs).performClick();
    }
}
