/*
 * Drives the group screens against a local server session. Each test signs one user in, creates
 * groups on the server, and reaches the details, settings or list screen through search or an
 * explicit intent. It then acts through menu items and checks the outcome by reading the group
 * module's server API or the screen itself. The settings helper opens CreateGroupActivity from the
 * details screen's menu, and names reads the group names from a list adapter in order. Each test
 * must assign m_session first, because stop uses it without a check.
 */
package com.oracle.ccs.mobile.android.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.bc.LiveJobs;
import com.oracle.ccs.mobile.android.conversation.ConvHost;
import com.oracle.ccs.mobile.android.people.ConversationAndFolderMembersEditTextView;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import welvatec.common.modules.conversation.infos.XConversationDetailConversationInfo;
import welvatec.common.modules.group.XGroupModule;
import welvatec.common.modules.member.infos.XMemberInfo;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.id.XObjectID;

/** A group found by search: its details, add a member, its settings (edit the description, a taken name refused). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GroupJobTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        // Shuts down the servers started for this test's session.
        m_session.servers.stop();
    }

    @Test
    public void opensAGroupFromSearchAddsAMemberAndEditsItsDescription() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        // createGroup returns the new group's numeric id, which is wrapped as an XObjectID for the
        // module API calls below.
        XObjectID groupId = XObjectID.valueOf(LiveJobs.social(m_session).createGroup("casey", "Field team", "People on site"));
        // Searching for part of the name finds the group. LiveJobs.open opens the result with that
        // name and returns the details activity.
        GroupDetailsActivity details = LiveJobs.open(LiveJobs.search(m_session.screen, "Field"), "Field team", GroupDetailsActivity.class);
        ListView members = details.findViewById(R.id.osn_listview);
        // Waits until the member list has loaded with only the creator, so the count of two below
        // can only come from the add.
        assertTrue(AppHost.waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 1));

        AppHost.clickMenu(details, R.id.osn_menu_group_add_member);
        GroupMemberAddActivity add = ConvHost.next(details, GroupMemberAddActivity.class);
        ConversationAndFolderMembersEditTextView field = add.findViewById(R.id.members_field);
        // Picks the other user from the member field's autocomplete suggestions.
        LiveJobs.pickSuggestion(field, "robin");
        // Invokes the add screen's menu item with id Menu.FIRST, which submits the picked member.
        AppHost.clickMenu(add, Menu.FIRST);
        XGroupModule.Server server = Welvatec.getAPI().call(XGroupModule.Server.class);
        // The add completes asynchronously, so the server is polled. A first page of 10 is large
        // enough to hold both members.
        assertTrue(AppHost.waitFor(() -> server.getGroupMembersPaged(groupId, 0, 10).size() == 2));
        List<XMemberInfo> now = server.getGroupMembersPaged(groupId, 0, 10);
        // No member order is assumed, so either of the two entries may be the added user. The
        // failure message shows both names.
        assertTrue(now.get(0).Name + now.get(1).Name, now.get(0).Name.equals("robin") || now.get(1).Name.equals("robin"));

        CreateGroupActivity settings = settings(details);
        TextView description = settings.findViewById(R.id.group_description_text);
        // The settings screen is prefilled from the group, so both fields are checked before
        // anything is edited.
        assertEquals("Field team", ((TextView) settings.findViewById(R.id.group_name_text)).getText().toString());
        assertEquals("People on site", description.getText().toString());
        description.setText("People on site and in the office");
        AppHost.clickMenu(settings, Menu.FIRST);
        // Saving finishes the screen, and only after that is the server read for the new
        // description.
        assertTrue(AppHost.waitFor(settings::isFinishing));
        assertEquals("People on site and in the office", server.getGroup(groupId).GroupDescription);
    }

    @Test
    public void emptyingTheDescriptionClearsItOnTheServer() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        XObjectID groupId = XObjectID.valueOf(LiveJobs.social(m_session).createGroup("casey", "Field team", "People on site"));
        CreateGroupActivity settings = settings(LiveJobs.open(LiveJobs.search(m_session.screen, "Field"), "Field team", GroupDetailsActivity.class));
        TextView description = settings.findViewById(R.id.group_description_text);
        assertEquals("People on site", description.getText().toString());
        // An emptied field must still be sent as a change. The server may then hold either null or
        // an empty string, and both pass.
        description.setText("");
        AppHost.clickMenu(settings, Menu.FIRST);
        assertTrue(AppHost.waitFor(settings::isFinishing));
        String now = Welvatec.getAPI().call(XGroupModule.Server.class).getGroup(groupId).GroupDescription;
        assertTrue(now, now == null || now.isEmpty());
    }

    @Test
    public void aTakenGroupNameIsRefused() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        LiveJobs.social(m_session).createGroup("casey", "Field team", "");
        // A second group exists so that renaming it to the first group's name collides.
        LiveJobs.social(m_session).createGroup("casey", "Office team", "");
        CreateGroupActivity settings = settings(LiveJobs.open(LiveJobs.search(m_session.screen, "Office"), "Office team", GroupDetailsActivity.class));
        ((TextView) settings.findViewById(R.id.group_name_text)).setText("Field team");
        AppHost.clickMenu(settings, Menu.FIRST);
        // The expected refusal is the formatted resource string with the taken name filled in.
        String refusal = settings.getString(R.string.group_settings_name_collision, "Field team");
        // Polls for the latest dialog whose message view shows exactly that text. The null checks
        // cover the time before any dialog exists and dialogs that have no message view.
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && refusal.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString())));
        // A refused rename leaves the settings screen open.
        assertFalse(settings.isFinishing());
    }

    @Test
    public void theGroupListKeepsTheServersOrderWhenSortedByMembers() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        // everyone may read a group's wall here, so the stand-in ranks all groups alike by members
        // and keeps them in the order they were made
        LiveJobs.social(m_session).createGroup("casey", "Beta team", "");
        // Alpha is made after Beta, so sorting by name and keeping creation order give different
        // lists that the test can tell apart.
        LiveJobs.social(m_session).createGroup("casey", "Alpha team", "");
        // Started directly by intent, not through the dashboard.
        GroupListActivity groups = LiveJobs.start(GroupListActivity.class, new Intent(m_session.screen, GroupListActivity.class));
        ListView list = groups.findViewById(R.id.osn_listview);
        assertTrue(AppHost.waitFor(() -> names(list).equals(List.of("Alpha team", "Beta team"))));

        AppHost.clickMenu(groups, ActionButton.SORT_BY.getId());
        ConvHost.pick(1); // the sorts offered: name ascending, members
        // After the members sort, the list must show the server's order unchanged, with Beta
        // first.
        assertTrue(AppHost.waitFor(() -> names(list).equals(List.of("Beta team", "Alpha team"))));
    }

    @Test
    public void aGroupWhoseMembersAreDeniedToMeOffersNoMemberActions() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        // The group is created by the other user, not by the signed-in one.
        long groupId = LiveJobs.social(m_session).createGroup("robin", "Field team", "People on site");
        GroupActivity group = LiveJobs.start(GroupActivity.class,
                new Intent(m_session.screen, GroupActivity.class).putExtra("osn.intent.group.id", groupId));
        // Waits for the description to appear, so the screen's own load is done before the denial
        // is fed in.
        assertTrue(AppHost.waitFor(() -> LiveJobs.shows(group, "People on site")));

        // the member list answered as a server answers someone outside the group
        XExceptionInfo denied = new XExceptionInfo();
        denied.ExceptionClass = "welvatec.modules.api.XAccessDeniedException";
        // Only the exception class is set. The screen receives it as the sole element of a batched
        // response, as if its member request had been denied.
        group.handleBatchedResponse(new Object[] {denied});
        // With members denied, creating a conversation in the group is not offered.
        assertFalse(group.isActionVisible(ActionButton.GROUP_CREATE_CONVERSATION));
    }

    /** The names of the groups a group list shows, in list order. */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // The loop stops at the adapter's count and yields an empty list while no adapter is set,
        // so a wait on this list keeps polling instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(GroupListActivity.getGroupInfo((XConversationDetailConversationInfo) list.getAdapter().getItem(i)).Name);
        }
        return out;
    }

    /** Opens the group's settings from its details, once the details offer them. */
    private static CreateGroupActivity settings(GroupDetailsActivity details) throws InterruptedException {
        // The details screen must already offer the settings item. ConvHost.next returns the
        // CreateGroupActivity that the click started.
        AppHost.clickMenu(details, R.id.osn_menu_group_settings);
        return ConvHost.next(details, CreateGroupActivity.class);
    }
}
