/*
 * Robolectric tests drive the conversation screens end to end against a signed-in session and a
 * local social server. They cover renaming a conversation and adding and removing a member,
 * keeping a device notification setting when the settings screen is left unchanged, and a member
 * tile menu whose target must stay fixed while the members strip changes under it. Each test
 * stores its session in m_session so the @After method can stop started services and the session's
 * servers, even when an assertion fails partway. Steps run strictly in order, and AppHost.waitFor
 * polls the server or the views until the asynchronous work has landed.
 */
package com.oracle.ccs.mobile.android.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.EditTextPreference;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.item.BaseConversationFragment;
import com.oracle.ccs.documents.android.users.ConversationAddMembersActivity;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.preferences.ConversationPreference;
import com.oracle.ccs.mobile.android.bc.LiveJobs;
import com.oracle.ccs.mobile.android.people.PersonDetailActivity;
import com.oracle.ccs.mobile.android.people.ConversationAndFolderMembersEditTextView;
import com.oracle.ccs.mobile.android.people.ConversationMemberListActivity;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Collections;

import standin.social.SocialServer;
import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationMemberChangeInfo;
import welvatec.common.modules.device.XDeviceModule;
import welvatec.common.modules.device.infos.XDeviceConversationNotificationSettingInfo;
import welvatec.common.modules.notification.enums.XNotificationGroup;
import welvatec.core.id.XObjectID;

/** Rename a conversation in its settings, add a member and remove one; the menu of a member of the members strip. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MembersAndSettingsTest {

    /**
     * Set as the first step of each test; it stays null if sign-in throws, which is why stop
     * checks it before stopping the servers.
     */
    private AppHost.Session m_session;

    @After
    public void stop() {
        // Called after every test, including those that never call LiveJobs.runStartedServices.
        LiveJobs.stopStartedServices();
        if (m_session != null) {
            m_session.servers.stop();
        }
    }

    @Test
    public void renamesAddsAndRemovesMembers() throws Exception {
        // The signed-in user creates and posts in the only seeded conversation, so the list holds
        // one conversation and index 0 opens it.
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        SocialServer social = SocialServer.of(m_session.servers.server());
        social.post("casey", social.createConversation("casey", "Launch plans"), "Welcome");
        BaseConversationFragment posts = ConvHost.open(ConvHost.openList(m_session.screen), 0);
        Activity screen = posts.getActivity();

        AppHost.clickMenu(screen, ActionButton.CONVERSATION_SETTINGS.getId());
        ConversationSettingsActivity settings = ConvHost.next(screen, ConversationSettingsActivity.class);
        ((EditTextPreference) settings.findPreference(ConversationPreference.OSN_PREFERENCE_CONVERSATION_NAME.getId())).setText("Launch day");
        // Leaving with back is what sends the rename; the wait then polls the user's conversation
        // names on the server until the new name appears.
        settings.onBackPressed();
        assertTrue(AppHost.waitFor(() -> social.conversations("casey").contains("Launch day")));

        AppHost.clickMenu(screen, ActionButton.CONVERSATION_MEMBERS.getId());
        ConversationMemberListActivity members = ConvHost.next(screen, ConversationMemberListActivity.class);
        ListView rows = members.findViewById(R.id.osn_listview);
        // Waits until the list shows only the creator, so the later count of two can only come
        // from the added member; the result is not asserted.
        AppHost.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        members.findViewById(R.id.athena_id_action_add).performClick();
        ConversationAddMembersActivity add = ConvHost.next(members, ConversationAddMembersActivity.class);
        ConversationAndFolderMembersEditTextView field = add.findViewById(R.id.members_field);
        // Focuses the field and inserts a partial name at the cursor; suggestions arrive
        // asynchronously, hence the wait for a non-empty adapter before the first one is tapped.
        field.requestFocus();
        field.getText().insert(field.getSelectionStart(), "rob");
        AppHost.waitFor(() -> field.getAdapter().getCount() > 0);
        ConvHost.tapSuggestion(field, 0);
        // The add screen's menu item with id Menu.FIRST commits the chosen member; success shows
        // as the added user's conversation list gaining the renamed conversation, which also
        // confirms the rename.
        AppHost.clickMenu(add, Menu.FIRST);
        assertTrue(AppHost.waitFor(() -> social.conversations("robin").contains("Launch day")));

        // The member list is refreshed by hand and must then show two rows, the creator and the
        // added member.
        members.refreshListActivity();
        AppHost.waitFor(() -> rows.getAdapter().getCount() == 2);
        // ListView creates its child rows only on layout, so it is measured and laid out at 1080
        // by 1920; without this getChildAt would have no rows to return.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // Child 1 is the second row, the added member; its more button opens a PopupMenu.
        rows.getChildAt(1).findViewById(R.id.osn_row_action_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Robolectric keeps the latest PopupMenu, and its click listener is called directly with
        // the menu's remove item, which is how a tap on that item would be delivered.
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.osn_actionbar_id_person_remove));
        assertTrue(AppHost.waitFor(() -> !social.conversations("robin").contains("Launch day")));
    }

    @Test
    public void leavingTheSettingsUnchangedKeepsTheNotificationSetting() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        // The notification setting is stored per device, so the test cannot go on until a device
        // id exists.
        assertTrue(AppHost.waitFor(() -> Welvatec.getDeviceId() != null));
        SocialServer social = SocialServer.of(m_session.servers.server());
        // Created by the other user with the signed-in user as a member.
        long id = social.createConversation("robin", "Launch plans", "casey");
        social.post("robin", id, "Welcome");
        // on this device, casey has the posts of this conversation notified
        XDeviceModule.Server devices = Welvatec.getAPI().call(XDeviceModule.Server.class);
        // One setting entry: the conversation-post group, switched on.
        XDeviceConversationNotificationSettingInfo on = new XDeviceConversationNotificationSettingInfo();
        on.DeviceNotificationSetting = XNotificationGroup.CONVERSATION_POST;
        on.DeviceNotificationStatus = Boolean.TRUE;
        // Stored on the server for this conversation and this device id before the conversation
        // screen is opened, so the settings screen starts from this state.
        devices.updateConversationDevice(XObjectID.valueOf(id), Welvatec.getDeviceId(), new ArrayList<>(Collections.singletonList(on)));
        Activity screen = ConvHost.open(ConvHost.openList(m_session.screen), 0).getActivity();

        AppHost.clickMenu(screen, ActionButton.CONVERSATION_SETTINGS.getId());
        ConversationSettingsActivity settings = ConvHost.next(screen, ConversationSettingsActivity.class);
        settings.onBackPressed();
        // Waits for the settings activity to finish, so whatever it does on leaving has run before
        // the server is read.
        assertTrue(AppHost.waitFor(settings::isFinishing));
        // Reads back the first setting for the same conversation and device; it must still be TRUE
        // after leaving with nothing changed.
        assertEquals(Boolean.TRUE, devices.getConversationDevice(XObjectID.valueOf(id), Welvatec.getDeviceId()).DeviceNotificationSettings.get(0).DeviceNotificationStatus);
    }

    @Test
    public void memberMenuActsOnTheTappedMemberWhenTheStripChangesWhileItIsOpen() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        LiveJobs.runStartedServices();
        SocialServer social = LiveJobs.social(m_session);
        // The signed-in user creates the conversation with the other user as a member, so the
        // strip holds the add tile plus two member tiles.
        long id = social.createConversation("casey", "Launch plans", "robin");
        social.post("casey", id, "Welcome");
        BaseConversationFragment posts = ConvHost.open(ConvHost.openList(m_session.screen), 0);
        LiveJobs.runStartedServices();

        // the strip shows the add tile, casey and robin; casey taps robin's tile
        RecyclerView strip = posts.getView().findViewById(R.id.members_recycler_view);
        // Layout is repeated inside the poll because RecyclerView binds children only on layout;
        // without it the count of three would never be seen.
        assertTrue(AppHost.waitFor(() -> { ConvHost.layout(strip); return strip.getChildCount() == 3; }));
        // Scans every tile and keeps the one whose avatar content description equals the member's
        // display name; no match leaves null.
        View robin = null;
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tile = strip.getChildAt(i);
            robin = "Robin Lee".contentEquals(tile.findViewById(R.id.conversation_members_view_entry_image).getContentDescription()) ? tile : robin;
        }
        robin.performClick();
        // The member menu is a PopupWindow, not a PopupMenu, so its content view is taken from the
        // application's latest popup window and kept for tapping after the strip changes.
        View menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();

        // while the menu is open, robin leaves the strip (casey removes him on another device)
        XConversationMemberChangeInfo leave = new XConversationMemberChangeInfo();
        // A member change with role NONE for the other user, sent through the conversation module,
        // removes that member while the menu is still open.
        leave.MemberID = XObjectID.valueOf(social.userId("robin"));
        leave.MemberRole = XConversationRole.NONE;
        Welvatec.getAPI().call(XConversationModule.Server.class).changeConversationMembers(XObjectID.valueOf(id), Collections.singletonList(leave), true);
        // Waits until the strip is down to two tiles, so the tile the menu was opened from is no
        // longer the same row.
        assertTrue(AppHost.waitFor(() -> { ConvHost.layout(strip); return strip.getChildCount() == 2; }));

        // the profile the menu then opens is still robin's
        assertTrue(ConvHost.tap(menu, posts.getString(R.string.member_popup_profile)));
        // The opened profile's person id extra must equal the removed member's id; the default of
        // 0 would mean the extra is missing.
        assertEquals(social.userId("robin"), LiveJobs.next(posts.getActivity(), PersonDetailActivity.class).getLongExtra("osn.intent.person.id", 0));
    }
}
