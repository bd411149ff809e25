package com.oracle.ccs.documents.android.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.folder.FilesHost;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServers;

/** Download a file and open it in another app, with a progress dialog and notifications. */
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

    /**
     * Open from the row menu: the file downloads, a chooser offers it, and the other app reads its bytes. In the
     * background, with notifications on the app's channel, a download can be cancelled or runs to its end.
     */
    @Test
    public void opensADownloadedFileInAnotherApp() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        m_servers.content().addFile("casey", null, "notes.txt", "minutes of the meeting".getBytes("UTF-8"));
        m_servers.content().addFile("casey", null, "agenda.txt", "items to discuss".getBytes("UTF-8"));
        DownloadHost.installViewer();
        Activity home = FilesHost.navigate(session.screen, R.id.nav_files);
        FilesHost.items(home, 2);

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

        // Hide sends a running download to the background: a progress notification that cancels it when tapped,
        // and a notification of the result
        ShadowNotificationManager notifications = Shadows.shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(FilesHost.rowAction(home, "agenda.txt", R.id.athena_id_action_open));
        synchronized (m_servers.content()) {
            // the server holds its answer, so the download still runs when it is cancelled
            hide();
            Notification progress = notifications.getAllNotifications().get(0);
            assertEquals("Downloading agenda.txt", progress.extras.getString(Notification.EXTRA_TITLE));
            // posted on a channel the app created, as Android 8 and later need to show it (this device has no Play services)
            assertNotNull(((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(progress.getChannelId()));
            progress.contentIntent.send();
            DownloadHost.deliverStarts();
        }
        assertTrue(AppHost.waitFor(() -> texts(notifications).contains("The download was canceled.")));

        assertTrue(FilesHost.rowAction(home, "agenda.txt", R.id.athena_id_action_open));
        synchronized (m_servers.content()) {
            hide(); // still running when it goes to the background
        }
        assertTrue(AppHost.waitFor(() -> texts(notifications).contains("The download is complete.")));
    }

    /** Sends the download the progress dialog shows to the background with its Hide button. */
    private static void hide() throws Exception {
        DownloadHost.deliverStarts();
        Button hide = ShadowDialog.getLatestDialog().findViewById(R.id.oracle_button_ok_docs);
        assertEquals("Hide", hide.getText().toString());
        hide.performClick();
        DownloadHost.deliverStarts();
    }

    private static List<String> texts(ShadowNotificationManager notifications) {
        List<String> texts = new ArrayList<>();
        for (Notification n : notifications.getAllNotifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }
}
