/*
 * Drives the feedback screen end to end under Robolectric. A signed-in session opens About from
 * the drawer, then the send-feedback row, fills in a description, ticks the logs checkbox and
 * presses Send. The test inspects the mail intent inside the chooser and resolves the attachment's
 * display name through the content resolver. It then lists the zip's entries from the external
 * files directory, returns RESULT_OK and expects the screen to finish and ReaperService to be
 * started. ProcessMemory answers getProcessMemoryInfo calls made during the test, and stop shuts
 * the servers after it.
 */
package com.oracle.ccs.mobile.android.application.logs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Debug;
import android.provider.OpenableColumns;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.application.ShellHost;
import com.oracle.ccs.mobile.android.service.ReaperService;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Feedback is mailed with the app's logs zipped and attached. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = SendFeedbackTest.ProcessMemory.class)
public class SendFeedbackTest {

    /** The memory figures of a process, which Android reports and Robolectric does not. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        /**
         * Returns one MemoryInfo per requested pid, each filled by Debug.getMemoryInfo for the
         * current process regardless of the pid; an empty pid array gives an empty array.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                Debug.getMemoryInfo(infos[i]);
            }
            return infos;
        }
    }

    private AppHost.Session m_session;

    @After
    public void stop() {
        // The session stays null if sign-in threw before assignment, and then there are no servers
        // to stop.
        if (m_session != null) {
            m_session.servers.stop();
        }
    }

    @Test
    public void mailsTheZippedLogs() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        Activity about = ShellHost.openFromDrawer(m_session.screen, R.id.nav_info);
        ShellHost.click(about, "pref_key_send_feedback");
        SendFeedbackActivity feedback = ShellHost.openNext(about, SendFeedbackActivity.class);
        ((TextView) feedback.findViewById(R.id.feedback_description)).setText("The list does not refresh");
        ((CheckBox) feedback.findViewById(R.id.feedback_logs_checkbox)).setChecked(true);
        feedback.findViewById(R.id.feedback_send_button).performClick();

        // Send starts a chooser for a result, and the mail intent itself travels inside it as
        // EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(feedback).getNextStartedActivityForResult().intent;
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("The list does not refresh"));
        List<String> entries = new ArrayList<>();
        String attached;
        // the provider names the attachment; its stream is read from the file (closing a provider stream needs
        // java.io opened to Robolectric on this JVM)
        try (Cursor row = feedback.getContentResolver().query((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null)) {
            // The first row's display name is also the file name the zip is read from under
            // getExternalFilesDir(null).
            row.moveToFirst();
            attached = row.getString(row.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
        }
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(feedback.getExternalFilesDir(null), attached)))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.add(entry.getName());
            }
        }
        // Any entry passes: the test checks that logs were zipped and attached, not which ones.
        assertFalse(entries.isEmpty());

        // After the chooser reports RESULT_OK the screen must be finishing; every started service
        // is then drained, and ReaperService must be among them.
        Shadows.shadowOf(feedback).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(feedback.isFinishing());
        List<String> services = new ArrayList<>();
        for (Intent service; (service = Shadows.shadowOf(feedback).getNextStartedService()) != null; ) {
            services.add(service.getComponent().getClassName());
        }
        assertTrue(services.contains(ReaperService.class.getName())); // it deletes the zip
    }
}
