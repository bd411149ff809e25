/*
 * Shares device files or text to UploadDataActivity through ACTION_SEND and ACTION_SEND_MULTIPLE
 * after signing casey in with a.txt already in the home folder. The cases are a name clash, a
 * rename from the row menu, shared text, the selected count kept over recreation, media rows
 * missing from the media store, and cancelling a queued upload from its notification.
 * signInAndShare sets m_servers and m_guid and writes the files to share into a temporary
 * directory. Each test calls it before anything else, because revision and the @After method read
 * those fields. upload confirms the dialog and runs the upload, and results are checked in the
 * server's listing or in a.txt's revision label.
 */
package com.oracle.ccs.documents.android.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.item.DocsHost;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInServers;

/** Files shared to the app are uploaded to the home folder; a clash of names makes a new version unless renamed. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ShareToAppTest {

    private StandInServers m_servers;
    /**
     * Guid of the a.txt that signInAndShare puts on the server; revision() looks that file up by
     * it.
     */
    private String m_guid;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    @Test
    public void sharedFileWithTakenNameBecomesNewVersion() throws Exception {
        // One shared file with the same name as the server's a.txt, so the clash turns into a
        // second version and not a new file.
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, signInAndShare("a.txt").get(0));
        upload(Robolectric.buildActivity(UploadDataActivity.class, send.setType("text/plain")).setup().get());

        // The revision label goes from "1" to "2" while the listing still holds a single a.txt.
        assertTrue(AppHost.waitFor(() -> "2".equals(revision()), 1000));
        assertEquals(Collections.singletonList("a.txt"), m_servers.content().list("casey", null));
    }

    @Test
    public void sharedFilesRenamedOnNameClashAreAdded() throws Exception {
        // Two files are shared: a.txt clashes with the server's a.txt, and b.txt does not.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, signInAndShare("a.txt", "b.txt"));
        Activity upload = Robolectric.buildActivity(UploadDataActivity.class, send).setup().get();
        ListView list = upload.findViewById(R.id.osn_listview);
        // The list is measured (width exactly 1080, height at most 1920) and laid out by hand so
        // that its rows exist as child views for getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        // Row 0 is the shared a.txt; its more button opens the row's popup menu.
        list.getChildAt(0).findViewById(R.id.osn_row_action_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The edit item is clicked through the shadow's recorded listener, since the popup is
        // never drawn.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_edit_file));
        Intent edit = Shadows.shadowOf(upload).getNextStartedActivity();
        Activity editor = AppHost.start(edit);
        ((EditText) editor.findViewById(R.id.upload_rename_file_dialog_baseFileName)).setText("a2");
        AppHost.clickMenu(editor, R.id.osn_menu_edit_upload_done);
        // The rename screen's result code and intent are handed back to the upload activity by
        // hand, as the reply to the started edit intent.
        Shadows.shadowOf(upload).receiveResult(edit, Shadows.shadowOf(editor).getResultCode(), Shadows.shadowOf(editor).getResultIntent());
        upload(upload);

        assertTrue(AppHost.waitFor(() -> m_servers.content().list("casey", null).size() == 3, 1000));
        // With a.txt renamed to a2, three files sit side by side and the server's a.txt keeps
        // revision "1".
        assertEquals(Arrays.asList("a.txt", "a2.txt", "b.txt"), sorted(m_servers.content().list("casey", null)));
        assertEquals("1", revision());
    }

    @Test
    public void sharedTextUploadsUnderItsSubject() throws Exception {
        // Called with no names, so it only signs in and puts a.txt on the server.
        signInAndShare();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Call notes").putExtra(Intent.EXTRA_TEXT, "Ring back at three");
        Activity upload = Robolectric.buildActivity(UploadDataActivity.class, send).setup().get();
        ListView list = upload.findViewById(R.id.osn_listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        assertTrue(DocsHost.texts(upload).contains("Call notes"));
        upload(upload);

        assertTrue(AppHost.waitFor(() -> m_servers.content().list("casey", null).size() == 2, 1000));
        // The subject becomes the file name with ".bin" added; the text is not shared as a file of
        // its own.
        assertEquals(Arrays.asList("Call notes.bin", "a.txt"), sorted(m_servers.content().list("casey", null)));
    }

    @Test
    public void sharedTextWithoutSubjectIsRefused() throws Exception {
        signInAndShare();
        // Without EXTRA_SUBJECT the text has no name, and the activity finishes at once with the
        // cannot-open toast.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Ring back at three");
        Activity upload = Robolectric.buildActivity(UploadDataActivity.class, send).setup().get();

        assertTrue(upload.isFinishing());
        assertEquals(upload.getString(R.string.send_failed_cannot_open_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void countOfSharedFilesKeepsDeletionOverRotation() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, signInAndShare("a.txt", "b.txt"));
        ActivityController<UploadDataActivity> controller = Robolectric.buildActivity(UploadDataActivity.class, send).setup();
        ListView list = controller.get().findViewById(R.id.osn_listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.osn_row_action_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Deletes the first of the two shared files from the list before the activity is
        // recreated.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_delete_file));

        // recreate runs the activity through a configuration change as on rotation; the count must
        // still be 1 and not 2.
        Activity upload = controller.recreate().get();
        // Quantity 1 picks the singular form and 1 is formatted into it, giving the text the
        // screen must show.
        String count = upload.getResources().getQuantityString(R.plurals.upload_files_selected, 1, 1);
        assertEquals(count, ((TextView) upload.findViewById(R.id.photos_selected_text)).getText().toString());
    }

    @Test
    public void sharedMediaGoneFromTheDeviceIsListedByItsId() throws Exception {
        signInAndShare();
        // Registers EmptyMedia under the MediaStore authority so queries for the shared content
        // URIs find no rows.
        Robolectric.buildContentProvider(EmptyMedia.class).create(MediaStore.AUTHORITY);
        // Both items are gone from the store; the list is expected to show each by its last path
        // segment, 41 and 42.
        ArrayList<Uri> gone = new ArrayList<>(Arrays.asList(Uri.parse("content://media/external/video/media/41"),
                Uri.parse("content://media/external/images/media/42")));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, gone);
        Activity upload = Robolectric.buildActivity(UploadDataActivity.class, send).setup().get();
        ListView list = upload.findViewById(R.id.osn_listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);

        assertTrue(DocsHost.texts(upload).containsAll(Arrays.asList("41", "42")));
    }

    @Test
    public void cancellingAnUploadStillWaitingItsTurnLetsTheServiceStop() throws Exception {
        // Three device files are shared; with the server's a.txt, four files are involved.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, signInAndShare("b.txt", "c.txt", "d.txt"));
        Activity upload = Robolectric.buildActivity(UploadDataActivity.class, send).setup().get();
        AppHost.waitFor(() -> upload.findViewById(R.id.oracle_button_ok_docs).isEnabled(), 1000);
        upload.findViewById(R.id.oracle_button_ok_docs).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Intent[] start = new Intent[1];
        // Polls the application's started services until one carries the multiple-upload extra;
        // the one-slot array lets the lambda hand that intent out.
        assertTrue(AppHost.waitFor(() -> (start[0] = Shadows.shadowOf(app).getNextStartedService()) != null
                && start[0].hasExtra(UploadService.INTENT_EXTRA_UPLOAD_MULTIPLE), 1000));
        // The service is created and given its first start command with startId 1, which begins
        // the queued uploads.
        UploadService service = Robolectric.buildService(UploadService.class, start[0]).create().startCommand(0, 1).get();

        // the last file, still waiting behind the others, is cancelled from its notification
        String title = app.getString(R.string.notification_uploading_title, "d.txt");
        // Finds the notification titled with d.txt and takes its content intent; if several match,
        // the last one is kept.
        Intent cancel = null;
        for (Notification shown : Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (title.equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                cancel = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
            }
        }
        // The cancel is delivered as start 2; the service must then stop itself once b and c are
        // done.
        service.onStartCommand(cancel, 0, 2);

        assertTrue(AppHost.waitFor(() -> Shadows.shadowOf(service).isStoppedBySelf()));
        // d.txt never reaches the server; only the existing a.txt and the two uploaded files are
        // listed.
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), sorted(m_servers.content().list("casey", null)));
    }

    /** The device's media store after the shared video and picture were deleted: it finds no row. */
    public static final class EmptyMedia extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Returns a cursor with the requested columns and no rows, whatever the uri, selection
            // or order.
            return new MatrixCursor(columns);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Gives a type from the uri alone: a "video" path segment gives video/mp4, anything
            // else image/jpeg.
            return uri.getPathSegments().contains("video") ? "video/mp4" : "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The remaining writes do nothing: insert returns null and delete and update report 0
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Signs in with a.txt in the home folder; returns files of the given names on the device. */
    private ArrayList<Uri> signInAndShare(String... names) throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        // The guid is kept in m_guid so revision() can read this file's label later.
        m_guid = m_servers.content().addFile("casey", null, "a.txt", "A".getBytes(StandardCharsets.UTF_8));
        // Reading the shared file URIs needs this permission granted to the application.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Each call makes a fresh temporary directory, and each file holds its own name as UTF-8
        // bytes, so b.txt contains "b.txt".
        File dir = Files.createTempDirectory("share").toFile();
        ArrayList<Uri> uris = new ArrayList<>();
        for (String name : names) {
            File file = new File(dir, name);
            Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
            uris.add(Uri.fromFile(file));
        }
        return uris;
    }

    /** Confirms the upload dialog and runs the upload service the app starts. */
    private static void upload(Activity upload) throws InterruptedException {
        // The wait's result is not checked; the confirm button is clicked either way.
        AppHost.waitFor(() -> upload.findViewById(R.id.oracle_button_ok_docs).isEnabled(), 1000);
        upload.findViewById(R.id.oracle_button_ok_docs).performClick();
        DocsHost.runUpload();
    }

    private String revision() {
        // The guid needs the "fFileGUID:" prefix, as in the trash service calls.
        return DocsHost.client().getItemsService().getFile("fFileGUID:" + m_guid).getRevisionLabel();
    }

    private static List<String> sorted(List<String> names) {
        // Sorts a copy so the list passed in is left in its order.
        List<String> copy = new ArrayList<>(names);
        Collections.sort(copy);
        return copy;
    }
}
