/*
 * Checks, under Robolectric, how WebUrlActivity routes server addresses, using servers started for
 * a signed-in session. The first test opens the address of a public link with an access code. The
 * link screen starts the access-code screen, which stays open on a wrong code and finishes on the
 * right one. Once that result is handed back, the link screen starts the single-file preview
 * carrying the link id and code, then finishes, and a folder address then opens a listing of the
 * folder's children. The helper open builds the view intent, and opened polls for the next
 * activity the link screen starts.
 */
package com.oracle.ccs.documents.android.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.PublicLinkPasswordActivity;
import com.oracle.ccs.documents.android.WebUrlActivity;
import com.oracle.ccs.documents.android.folder.FilesHost;
import com.oracle.ccs.documents.android.item.DocsHost;
import com.oracle.ccs.documents.android.preview.FilePreviewSingleActivity;
import com.oracle.webcenter.cloud.documents.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.LinkRole;
import oracle.webcenter.sync.data.PublicLink;
import oracle.webcenter.sync.data.PublicLinkScope;
import standin.StandInServers;

/** A deep link to a public link with an access code asks for the code, then opens the file; a plain deep link opens a folder. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OpenLinkTest {

    /**
     * Servers of the running test's session, kept in a field so stop can shut them down whatever
     * the outcome; null until a test has signed in.
     */
    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    @Test
    public void openPublicLinkWithAccessCodeAndFolderLink() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        // A null parent puts the file at the top level; the returned GUID names the item both in
        // the link and in the address opened below.
        String guid = m_servers.content().addFile("casey", null, "a.txt", "A".getBytes(StandardCharsets.UTF_8));
        PublicLink link = new PublicLink("fFileGUID:" + guid);
        link.setRole(LinkRole.Viewer);
        link.setScope(PublicLinkScope.Anyone);
        link.setPassword("secret-code-1");
        String linkId = DocsHost.client().getPublicLinkService().createPublicLink(link, "a.txt").getId();

        ActivityController<WebUrlActivity> web = open(m_servers.url() + "/documents/link/" + linkId + "/file/" + guid);
        Intent[] started = {opened(web)};
        assertEquals(PublicLinkPasswordActivity.class.getName(), started[0].getComponent().getClassName());

        // The link screen is paused while the access-code screen runs in front of it, and is
        // resumed only after the result is delivered.
        web.pause();
        Activity password = AppHost.start(started[0]);
        ((EditText) password.findViewById(R.id.access_code)).setText("wrong-code-1");
        password.findViewById(R.id.oracle_button_ok_docs).performClick();
        assertTrue(AppHost.waitFor(() -> password.findViewById(R.id.error).isShown(), 1000));
        assertEquals(password.getString(R.string.public_link_pwd_error), ((TextView) password.findViewById(R.id.error)).getText().toString());
        assertFalse(password.isFinishing());
        ((EditText) password.findViewById(R.id.access_code)).setText("secret-code-1");
        password.findViewById(R.id.oracle_button_ok_docs).performClick();
        assertTrue(AppHost.waitFor(password::isFinishing, 1000));
        // Robolectric does not deliver a finished activity's result by itself, so the access-code
        // screen's result code and data are passed to the link screen against the intent that
        // started it.
        Shadows.shadowOf(web.get()).receiveResult(started[0], Shadows.shadowOf(password).getResultCode(),
                Shadows.shadowOf(password).getResultIntent());
        web.resume();

        Intent preview = FilesHost.nextExplicit(web.get());
        assertEquals(FilePreviewSingleActivity.class.getName(), preview.getComponent().getClassName());
        // The extra holds the request context the preview works with; it must carry the link id
        // and the code that was accepted.
        RequestContext context = (RequestContext) preview.getSerializableExtra("oracle.wcc.intent.extra.REQUEST_CONTEXT");
        assertEquals(linkId, context.publicLinkId);
        assertEquals("secret-code-1", context.publicLinkAccessCode);
        assertTrue(web.get().isFinishing());

        String folder = m_servers.content().addFolder("casey", null, "F");
        m_servers.content().addFile("casey", folder, "b.txt", "B".getBytes(StandardCharsets.UTF_8));
        Activity children = AppHost.start(opened(open(m_servers.url() + "/documents/folder/" + folder)));
        assertTrue(AppHost.waitFor(() -> DocsHost.names(children).contains("b.txt"), 1000));
    }

    /** A link to the web client's home page, which names no item, closes the link screen instead of crashing it. */
    @Test
    public void aLinkToTheHomePageClosesQuietly() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        ActivityController<WebUrlActivity> web = open(m_servers.url() + "/documents/");
        // Checked without waiting: the link screen must already be finishing when setup returns.
        assertTrue(web.get().isFinishing());
    }

    /** Opens a deep link with the app's scheme, as a browser does, for a page of the server. */
    private static ActivityController<WebUrlActivity> open(String url) throws Exception {
        String payload = new JSONObject().put("url", url).toString();
        // Uri.encode escapes the JSON {"url": ...} so it survives whole as the data part of the
        // app-scheme URI, after the MIME prefix.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("orcldocs://application/json;charset=utf-8," + Uri.encode(payload)));
        return Robolectric.buildActivity(WebUrlActivity.class, view).setup();
    }

    /**
     * Waits up to a second for the next explicit intent the link screen starts and returns it; the
     * one-element array holds the intent because the lambda can assign to an element but not to a
     * local.
     */
    private static Intent opened(ActivityController<WebUrlActivity> web) throws InterruptedException {
        Intent[] started = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (started[0] = FilesHost.nextExplicit(web.get())) != null, 1000));
        return started[0];
    }
}
