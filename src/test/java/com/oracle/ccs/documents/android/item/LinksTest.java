package com.oracle.ccs.documents.android.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.List;

import oracle.webcenter.sync.data.PublicLink;
import standin.StandInServers;

/** D7: a public link made from an item's row menu, with an access code, and shared. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LinksTest {

    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    @Test
    public void createPublicLinkWithAccessCodeAndShareIt() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        String guid = m_servers.content().addFile("casey", null, "a.txt", "A".getBytes(StandardCharsets.UTF_8));
        Activity home = DocsHost.home(session.screen, R.id.documents_filter_all);

        DocsHost.rowMenu(home, 0, R.id.athena_id_share_link_create);
        Intent[] started = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (started[0] = DocsHost.nextStarted(home)) != null, 1000));
        Activity share = AppHost.start(started[0]);
        assertTrue(share instanceof ShareLinkActivity);
        share.findViewById(R.id.share_link_edit_options_button).performClick();
        ((EditText) share.findViewById(R.id.public_link_access_code_value)).setText("secret-code-1");
        Shadows.shadowOf(share).clickMenuItem(Menu.FIRST);

        assertTrue(AppHost.waitFor(() -> !links(guid).isEmpty(), 1000));
        PublicLink link = links(guid).get(0);
        assertEquals("secret-code-1", link.getPassword());
        Intent[] sent = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (sent[0] = Shadows.shadowOf(home).getNextStartedActivity()) != null, 1000));
        Intent send = sent[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(link.getURL(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static List<PublicLink> links(String guid) {
        return DocsHost.client().getPublicLinkService().getAllPublicLinksForItem("fFileGUID:" + guid, "a.txt").getLinks();
    }
}
