package com.oracle.ccs.mobile.android.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.bc.LiveJobs;
import com.oracle.ccs.mobile.android.people.ConversationAndFolderMembersEditTextView;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import welvatec.common.modules.group.XGroupModule;
import welvatec.common.modules.member.infos.XMemberInfo;
import welvatec.core.id.XObjectID;

/** C10: the groups list, create a group, its details, add a member. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GroupJobTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        m_session.servers.stop();
    }

    @Test
    public void createsAGroupOpensItsDetailsAndAddsAMember() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        GroupListActivity groups = LiveJobs.start(GroupListActivity.class, new Intent());
        Shadows.shadowOf(groups).clickMenuItem(R.id.osn_actionbar_id_group_create);
        Intent createIntent = LiveJobs.next(groups, CreateGroupActivity.class);
        CreateGroupActivity create = LiveJobs.start(CreateGroupActivity.class, createIntent);
        ((TextView) create.findViewById(R.id.group_name_text)).setText("Field team");
        ((TextView) create.findViewById(R.id.group_description_text)).setText("People on site");
        Shadows.shadowOf(create).clickMenuItem(Menu.FIRST);
        assertTrue(AppHost.waitFor(create::isFinishing));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(create).getResultCode());

        Shadows.shadowOf(groups).receiveResult(createIntent, Activity.RESULT_OK, Shadows.shadowOf(create).getResultIntent());
        ListView list = groups.findViewById(R.id.osn_listview);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        Shadows.shadowOf(list).performItemClick(0);
        GroupDetailsActivity details = LiveJobs.start(GroupDetailsActivity.class, LiveJobs.next(groups, GroupDetailsActivity.class));
        ListView members = details.findViewById(R.id.osn_listview);
        assertTrue(AppHost.waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 1));

        AppHost.waitFor(() -> Shadows.shadowOf(details).clickMenuItem(R.id.osn_menu_group_add_member));
        GroupMemberAddActivity add = LiveJobs.start(GroupMemberAddActivity.class, LiveJobs.next(details, GroupMemberAddActivity.class));
        ConversationAndFolderMembersEditTextView field = add.findViewById(R.id.members_field);
        LiveJobs.pickSuggestion(field, "robin");
        Shadows.shadowOf(add).clickMenuItem(Menu.FIRST);

        XObjectID groupId = XObjectID.valueOf(details.getIntent().getLongExtra("osn.intent.group.id", 0));
        XGroupModule.Server server = Welvatec.getAPI().call(XGroupModule.Server.class);
        assertTrue(AppHost.waitFor(() -> server.getGroupMembersPaged(groupId, 0, 10).size() == 2));
        List<XMemberInfo> now = server.getGroupMembersPaged(groupId, 0, 10);
        assertEquals("Field team", server.getGroup(groupId).Name);
        assertEquals("People on site", server.getGroup(groupId).GroupDescription);
        assertTrue(now.get(0).Name + now.get(1).Name, now.get(0).Name.equals("robin") || now.get(1).Name.equals("robin"));
    }

    @Test
    public void aTakenGroupNameIsRefused() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        for (int i = 0; i < 2; i++) {
            CreateGroupActivity create = LiveJobs.start(CreateGroupActivity.class, new Intent());
            ((TextView) create.findViewById(R.id.group_name_text)).setText("Field team");
            Shadows.shadowOf(create).clickMenuItem(Menu.FIRST);
            if (i == 0) {
                assertTrue(AppHost.waitFor(create::isFinishing));
            } else {
                String refusal = create.getString(R.string.group_settings_name_collision, "Field team");
                assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                        && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                        && refusal.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString())));
                assertFalse(create.isFinishing());
            }
        }
    }
}
