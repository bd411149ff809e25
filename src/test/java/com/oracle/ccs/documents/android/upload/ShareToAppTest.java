package com.oracle.ccs.documents.android.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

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
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServers;

/** D10: a file shared to the app is uploaded to the home folder; a clash of names makes a new version. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ShareToAppTest {

    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    @Test
    public void sharedFileWithTakenNameBecomesNewVersion() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        String guid = m_servers.content().addFile("casey", null, "a.txt", "A".getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File shared = new File(Files.createTempDirectory("share").toFile(), "a.txt");
        Files.write(shared.toPath(), "AB".getBytes(StandardCharsets.UTF_8));

        Intent send = new Intent(Intent.ACTION_SEND).setClass(app, UploadDataActivity.class).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        Activity upload = Robolectric.buildActivity(UploadDataActivity.class, send).setup().get();
        DocsHost.waitFor(() -> upload.findViewById(R.id.oracle_button_ok_docs).isEnabled());
        upload.findViewById(R.id.oracle_button_ok_docs).performClick();
        Intent[] service = new Intent[1];
        assertTrue(DocsHost.waitFor(() -> (service[0] = Shadows.shadowOf(app).getNextStartedService()) != null
                && service[0].hasExtra(UploadService.INTENT_EXTRA_UPLOAD_MULTIPLE)));
        Robolectric.buildService(UploadService.class, service[0]).create().startCommand(0, 1);

        assertTrue(DocsHost.waitFor(() -> "2".equals(DocsHost.client().getItemsService().getFile("fFileGUID:" + guid).getRevisionLabel())));
        assertEquals(1, m_servers.content().list("casey", null).size());
    }
}
