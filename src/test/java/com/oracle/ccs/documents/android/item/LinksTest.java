package com.oracle.ccs.documents.android.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.folder.FilesHost;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import oracle.webcenter.sync.data.LinkRole;
import oracle.webcenter.sync.data.MemberLink;
import oracle.webcenter.sync.data.PublicLink;
import oracle.webcenter.sync.data.PublicLinkScope;
import standin.StandInServers;

/** Links made from an item's row menu and shared; the Links tab lists, edits and deletes them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LinksTest {

    /**
     * Null until a test has signed in, so stop() skips a test that failed early.
     */
    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    @Test
    public void publicLinkWithChosenRoleAndScopeIsListedEditedAndDeleted() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        // The returned GUID and the file name together look up the item's public links on the
        // server.
        String guid = m_servers.content().addFile("casey", null, "a.txt", "A".getBytes(StandardCharsets.UTF_8));
        Activity home = DocsHost.home(session.screen, R.id.documents_filter_all);

        Activity share = started(home, 0, R.id.athena_id_share_link_create);
        share.findViewById(R.id.share_link_edit_options_button).performClick();
        // The role and scope spinners hold the enum constants themselves, so choose matches them
        // by equals.
        choose(share, R.id.public_link_role_spinner, LinkRole.Downloader);
        choose(share, R.id.public_link_scope_spinner, PublicLinkScope.ServiceUsers);
        ((EditText) share.findViewById(R.id.public_link_access_code_value)).setText("secret-code-1");
        // The option with id Menu.FIRST submits the share form.
        AppHost.clickMenu(share, Menu.FIRST);

        assertTrue(AppHost.waitFor(() -> !links(guid, "a.txt").isEmpty(), 1000));
        PublicLink link = links(guid, "a.txt").get(0);
        // Role, scope and access code are compared in a single list so that one assertion covers
        // all three.
        assertEquals(Arrays.asList(LinkRole.Downloader, PublicLinkScope.ServiceUsers, "secret-code-1"), Arrays.asList(link.getRole(), link.getScope(), link.getPassword()));
        // The public link created is the one the list screen hands to the share chooser.
        assertEquals(link.getURL(), sent(home));

        Activity details = started(home, 0, R.id.athena_id_action_properties);
        // Page 1 of the details pager holds the Links tab.
        FilesHost.find(details.getWindow().getDecorView(), ViewPager.class).setCurrentItem(1);
        ListView tab = linksTab(details);
        // The tab shows the ServiceUsers scope under the label "Registered Users".
        assertTrue(AppHost.waitFor(() -> shown(details, tab).containsAll(Arrays.asList(link.getName(), "Downloader", "Registered Users")), 1000));

        linkAction(tab, R.id.action_public_link_edit);
        // The edit action starts a screen through an explicit intent from the details screen.
        Activity edit = AppHost.start(FilesHost.nextExplicit(details));
        choose(edit, R.id.public_link_role_spinner, LinkRole.Viewer);
        AppHost.clickMenu(edit, Menu.FIRST);
        assertTrue(AppHost.waitFor(() -> links(guid, "a.txt").get(0).getRole() == LinkRole.Viewer, 1000));
        // The Links tab refreshes by itself after the edit, with no reopening.
        assertTrue(AppHost.waitFor(() -> shown(details, tab).containsAll(Arrays.asList(link.getName(), "Viewer")), 1000));

        linkAction(tab, R.id.action_public_link_delete);
        // Delete asks for confirmation first.
        DocsHost.confirm();
        assertTrue(AppHost.waitFor(() -> links(guid, "a.txt").isEmpty(), 1000));
        assertTrue(AppHost.waitFor(() -> !shown(details, tab).contains(link.getName()), 1000));
    }

    /** In a folder, a share as the screen opens sends a new public link; a member link is sent with its address. */
    @Test
    public void sharesADefaultPublicLinkAndAMemberLink() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        String guid = m_servers.content().addFile("casey", m_servers.content().addFolder("casey", null, "Team"), "b.txt", new byte[] {1});
        Activity home = DocsHost.home(session.screen, R.id.documents_filter_all);
        // Row 0 here is the Team folder; clicking it asks for the folder's screen.
        DocsHost.row(home, 0).performClick();
        Intent[] next = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (next[0] = FilesHost.nextExplicit(home)) != null, 1000));
        Activity team = AppHost.start(next[0]);
        // the Files home goes behind the folder, as on Android
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        assertTrue(AppHost.waitFor(() -> DocsHost.names(team).contains("b.txt"), 1000));

        // Submitting without changing any option creates a public link with the form's defaults.
        AppHost.clickMenu(started(team, 0, R.id.athena_id_share_link_create), Menu.FIRST);
        assertTrue(AppHost.waitFor(() -> !links(guid, "b.txt").isEmpty(), 1000));
        assertEquals(links(guid, "b.txt").get(0).getURL(), sent(team));

        Activity share = started(team, 0, R.id.athena_id_share_link_create);
        share.findViewById(R.id.radio_share_link_members_only).performClick();
        share.findViewById(R.id.radio_member_link_download).performClick();
        AppHost.clickMenu(share, Menu.FIRST);
        String address = null;
        // If several member links are of type DOWNLOAD, the last one's URL is kept.
        for (MemberLink link : DocsHost.list(team).get(0).getMembersLinks()) {
            address = link.getType() == MemberLink.MemberLinkType.DOWNLOAD ? link.getURL() : address;
        }
        assertTrue(address != null && !address.isEmpty());
        // Unlike the public link, the member link goes to the chooser from the share screen
        // itself.
        assertEquals(address, sent(share));
    }

    /** Picks a row menu action and starts the screen the app goes to. */
    private static Activity started(Activity list, int position, int actionId) throws InterruptedException {
        // Picks the row-menu action, then waits up to 1000 ms for the explicit intent it produces
        // and starts that screen.
        DocsHost.rowMenu(list, position, actionId);
        Intent[] started = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (started[0] = FilesHost.nextExplicit(list)) != null, 1000));
        return AppHost.start(started[0]);
    }

    private static void choose(Activity screen, int spinnerId, Object value) {
        Spinner spinner = screen.findViewById(spinnerId);
        // Every position is tried; the last equal item stays selected, and with no match the
        // selection is left as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
    }

    /** The link text of the share chooser the screen started. */
    private static String sent(Activity screen) throws InterruptedException {
        Intent[] sent = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (sent[0] = Shadows.shadowOf(screen).getNextStartedActivity()) != null, 1000));
        // The chooser wraps the send intent in EXTRA_INTENT; the link is that inner intent's
        // EXTRA_TEXT.
        return sent[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static ListView linksTab(Activity details) {
        for (ListView list : FilesHost.all(details.getWindow().getDecorView(), ListView.class)) {
            // The Links tab is recognised by its adapter: a LinksAdapter wrapped in a
            // HeaderViewListAdapter.
            if (list.getAdapter() instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof LinksAdapter) {
                return list;
            }
        }
        // Null when no Links tab list has been created yet.
        return null;
    }

    private static List<String> shown(Activity details, ListView tab) {
        // Rows exist only after layout, so the screen is laid out before the texts are read.
        FilesHost.layout(details);
        return FilesHost.texts(tab);
    }

    /** Picks an action of the first public link's row menu on the Links tab. */
    private static void linkAction(ListView tab, int actionId) {
        // Child 1, not child 0, is taken as the row of the first public link.
        tab.getChildAt(1).findViewById(R.id.osn_row_action_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(actionId));
    }

    private static List<PublicLink> links(String guid, String name) {
        // The item is addressed as "fFileGUID:" plus its GUID, and its name is passed along.
        return DocsHost.client().getPublicLinkService().getAllPublicLinksForItem("fFileGUID:" + guid, name).getLinks();
    }
}
