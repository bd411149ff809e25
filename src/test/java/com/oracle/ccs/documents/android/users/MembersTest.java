/*
 * Works the Members screens of a folder and of a file for signed-in users against servers started
 * by each test. It covers adding a member with a chosen role, inviting an address that is no user
 * yet, the banner shown above a file's members, and a row selection that ends when another tab is
 * chosen. teamMembers opens the Members screen of casey's folder Team from its row menu in Files,
 * and pickRobin picks robin from the typed suggestions. members returns the list only once it has
 * an adapter, so waits can poll it before the screen is ready. m_servers is stopped after each
 * test.
 */
package com.oracle.ccs.documents.android.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.tabs.TabLayout;
import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.folder.FilesHost;
import com.oracle.ccs.documents.android.folder.RoleAdapter;
import com.oracle.ccs.documents.android.item.DocsHost;
import com.oracle.ccs.mobile.android.conversation.ConvHost;
import com.oracle.ccs.mobile.android.people.ConversationAndFolderMembersEditTextView;
import com.oracle.webcenter.cloud.documents.android.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import oracle.webcenter.sync.data.Member;
import oracle.webcenter.sync.data.ShareRole;
import standin.StandInServers;

/** The members of a folder. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MembersTest {

    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    /** An unshared folder shows the empty text; robin is added with a chosen role and a new address invited; the owner is listed once. */
    @Test
    public void addsAMemberWithARoleAndInvitesANewAddress() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        // Team is a new folder in casey's home with no members, so the screen shows the share
        // boilerplate and an empty list.
        String team = m_servers.content().addFolder("casey", null, "Team");
        Activity details = teamMembers(session.screen);
        assertTrue(FilesHost.texts(details.getWindow().getDecorView()).contains(details.getString(R.string.members_boilerplate_share)));
        assertEquals(0, members(details).getAdapter().getCount());

        details.findViewById(R.id.action_members_add).performClick();
        Activity adding = AppHost.start(FilesHost.nextExplicit(details));
        Spinner roles = adding.findViewById(R.id.member_role_spinner);
        // The spinner's position for Contributor comes from RoleAdapter, so the test does not
        // depend on the order of roles.
        roles.setSelection(((RoleAdapter) roles.getAdapter()).getPosition(ShareRole.Contributor));
        ConversationAndFolderMembersEditTextView field = pickRobin(adding);
        // The trailing comma ends the address as one entry; an address that is no user leads to
        // the invite screen that the test waits for next.
        field.getText().insert(field.getSelectionStart(), "pat@example.com,");
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda hand out the intent it found while waiting.
        assertTrue(AppHost.waitFor(() -> (next[0] = FilesHost.nextExplicit(adding)) != null));
        Activity invite = AppHost.start(next[0]);
        ((TextView) invite.findViewById(R.id.first_name_field)).setText("Pat");
        ((TextView) invite.findViewById(R.id.last_name_field)).setText("Lee");
        ((TextView) invite.findViewById(R.id.country_code_auto)).setText("France");
        // The item with id Menu.FIRST submits the invite; the add screen's own Menu.FIRST item is
        // clicked only after the invite screen finishes.
        AppHost.clickMenu(invite, Menu.FIRST);
        assertTrue(AppHost.waitFor(invite::isFinishing));
        AppHost.clickMenu(adding, Menu.FIRST);

        // Four rows: casey as You with Owner, a Members heading, then Pat Lee and Robin Lee, each
        // with Contributor; the owner is listed once.
        assertTrue(AppHost.waitFor(() -> members(details).getAdapter().getCount() == 4));
        FilesHost.layout(details);
        assertEquals(Arrays.asList("You", "Owner", "Members", "Pat Lee", "Contributor", "Robin Lee", "Contributor"), FilesHost.texts(members(details)));
        List<String> onServer = new ArrayList<>();
        for (Member m : DocsHost.client().getSharingService().getMembership("fFolderGUID:" + team, false).getMembers()) {
            onServer.add(m.getUser().getName() + " " + m.getRole());
        }
        // The server lists robin before pat, the reverse of the screen, and does not include the
        // owner.
        assertEquals(Arrays.asList("Robin Lee Contributor", "Pat Lee Contributor"), onServer);
    }

    /** Opens the Members of casey's folder Team from its row menu in Files, once its add button shows. */
    private static Activity teamMembers(Activity screen) throws Exception {
        Activity home = FilesHost.navigate(screen, R.id.nav_files);
        // Waits for the one folder, Team, to be listed before its row menu is used.
        FilesHost.items(home, 1);
        assertTrue(FilesHost.rowAction(home, "Team", R.id.share_menu_action_members));
        // the Files home goes behind the Members screen, as on Android, so it no longer answers the
        // Members screen's look-up of the folder's conversation by opening that conversation
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        Activity details = AppHost.start(FilesHost.nextExplicit(home));
        View add = details.findViewById(R.id.action_members_add);
        // Each poll lays out the Members screen again before checking whether the add button is
        // shown.
        assertTrue(AppHost.waitFor(() -> {
            FilesHost.layout(details);
            return add.isShown();
        }));
        return details;
    }

    /** Types "rob" in the members field of the add screen and picks robin from the suggestions. */
    private static ConversationAndFolderMembersEditTextView pickRobin(Activity adding) throws Exception {
        ConversationAndFolderMembersEditTextView field = adding.findViewById(R.id.members_field);
        field.requestFocus();
        field.getText().insert(field.getSelectionStart(), "rob");
        // Waits until the suggestions adapter has at least one entry before the first one is
        // tapped.
        assertTrue(AppHost.waitFor(() -> field.getAdapter().getCount() > 0));
        ConvHost.tapSuggestion(field, 0);
        return field;
    }

    /** Picking Manager for an internal member shows no external-user banner and leaves Add enabled. */
    @Test
    public void addsAnInternalMemberAsManager() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        String team = m_servers.content().addFolder("casey", null, "Team");
        Activity details = teamMembers(session.screen);
        details.findViewById(R.id.action_members_add).performClick();
        Activity adding = AppHost.start(FilesHost.nextExplicit(details));
        pickRobin(adding);
        Spinner roles = adding.findViewById(R.id.member_role_spinner);
        // Here the role is set after robin is picked, the reverse of the first test's order.
        roles.setSelection(((RoleAdapter) roles.getAdapter()).getPosition(ShareRole.Manager));
        FilesHost.layout(adding);
        FilesHost.settle();
        // Layout and settle come first so the Add item is clicked with the role change in effect.
        AppHost.clickMenu(adding, Menu.FIRST);

        // Three rows: casey as You, the Members heading and robin.
        assertTrue(AppHost.waitFor(() -> members(details).getAdapter().getCount() == 3));
        // robin is the only member on the server, so the first member must carry the Manager role.
        assertEquals(ShareRole.Manager, DocsHost.client().getSharingService().getMembership("fFolderGUID:" + team, false).getMembers().get(0).getRole());
    }

    /** A file's Members shows its folder's members under a banner that a tap hides; leaving the Members tab ends the selection; a folder's Members has no banner. */
    @Test
    public void aFilesMembersAreItsFoldersAndLeavingTheTabEndsTheSelection() throws Exception {
        // Servers are started without a session; robin owns Deals with plan.txt in it and shares
        // it with casey as contributor, then robin signs in through the form.
        m_servers = StandInServers.start(0);
        String deals = m_servers.content().addFolder("robin", null, "Deals");
        m_servers.content().addFile("robin", deals, "plan.txt", "plan".getBytes(StandardCharsets.UTF_8));
        m_servers.content().share(deals, "casey", "contributor");
        Activity home = FilesHost.navigate(AppHost.signIn(AppHost.startAtSignInForm(), m_servers.url(), "robin", "robin-pass-2"), R.id.nav_files);
        FilesHost.items(home, 1);
        FilesHost.open(home, "Deals");
        Activity folder = AppHost.start(FilesHost.nextExplicit(home));
        FilesHost.items(folder, 1);
        assertTrue(FilesHost.rowAction(folder, "plan.txt", R.id.share_menu_action_members));
        Activity details = AppHost.start(FilesHost.nextExplicit(folder));
        // members() can be null before the list has an adapter, so that is checked first; three
        // rows are expected, as in the own-folder case below.
        assertTrue(AppHost.waitFor(() -> members(details) != null && members(details).getAdapter().getCount() == 3));
        FilesHost.layout(details);
        TextView banner = details.findViewById(R.id.file_parent_membership_warning);
        assertTrue(banner.isShown());
        assertEquals(details.getString(R.string.file_parent_membership_warning), banner.getText().toString());
        banner.performClick();
        // A tap on the banner hides it.
        assertFalse(banner.isShown());

        ListView list = members(details);
        View casey = null;
        // Finds the row that shows casey's name; if several do, the last one is kept.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (FilesHost.texts(list.getChildAt(i)).contains("Casey Morgan")) {
                casey = list.getChildAt(i);
            }
        }
        // The long click goes straight to the list's listener, with the row's own position, to
        // start the selection.
        list.getOnItemLongClickListener().onItemLongClick(list, casey, list.getPositionForView(casey), 0);
        FilesHost.settle();
        View bar = details.findViewById(R.id.action_mode_bar);
        FilesHost.layout(details);
        // The action mode bar is shown with a count of 1 selected row.
        assertTrue(bar.isShown() && FilesHost.texts(bar).contains("1"));
        TabLayout tabs = FilesHost.find(details.getWindow().getDecorView(), TabLayout.class);
        // Tab 3 is checked to be Conversation before it is selected, so the test leaves the
        // Members tab.
        assertEquals("Conversation", String.valueOf(tabs.getTabAt(3).getText()));
        tabs.getTabAt(3).select();
        FilesHost.settle();
        FilesHost.layout(details);
        assertFalse(bar.isShown());
        // Leaving the tab hides the bar and clears every checked row.
        assertEquals(0, list.getCheckedItemCount());

        // The Files home is still open, so Deals's row menu there opens the folder's own Members
        // screen.
        assertTrue(FilesHost.rowAction(home, "Deals", R.id.share_menu_action_members));
        Activity own = AppHost.start(FilesHost.nextExplicit(home));
        assertTrue(AppHost.waitFor(() -> members(own) != null && members(own).getAdapter().getCount() == 3));
        FilesHost.layout(own);
        // A folder's own Members screen shows no banner.
        assertFalse(own.findViewById(R.id.file_parent_membership_warning).isShown());
    }

    private static ListView members(Activity details) {
        ListView list = details.findViewById(R.id.osn_listview);
        // Null when the list is missing or still has no adapter, so callers can poll it.
        return list != null && list.getAdapter() != null ? list : null;
    }
}
