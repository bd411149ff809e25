package com.oracle.ccs.mobile.android.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.bc.LiveJobs;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import welvatec.common.modules.contact.XContactModule;
import welvatec.common.modules.user.XUserModule;
import welvatec.common.modules.wall.XWallModule;
import welvatec.core.id.XObjectID;

/** C11: add a contact (which follows them), see their followers, edit my profile. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PeopleJobTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        m_session.servers.stop();
    }

    @Test
    public void addsAContactSeesTheirFollowersAndEditsMyProfile() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        long robin = LiveJobs.social(m_session).userId("robin");
        PeopleListActivity people = LiveJobs.start(PeopleListActivity.class, new Intent());
        people.findViewById(R.id.athena_id_action_add).performClick();
        Intent addIntent = LiveJobs.next(people, ContactAddActivity.class);
        ContactAddActivity add = LiveJobs.start(ContactAddActivity.class, addIntent);
        ConversationMembersEditTextView field = add.findViewById(R.id.members_field);
        LiveJobs.pickSuggestion(field, "robin");
        Shadows.shadowOf(add).clickMenuItem(Menu.FIRST);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(add).getResultCode());
        Shadows.shadowOf(people).receiveResult(addIntent, Activity.RESULT_OK, Shadows.shadowOf(add).getResultIntent());

        XContactModule.Server contacts = Welvatec.getAPI().call(XContactModule.Server.class);
        assertTrue(AppHost.waitFor(() -> contacts.getContacts().ContactInfos.size() == 1));
        assertEquals(robin, contacts.getContacts().ContactInfos.get(0).ContactUserInfo.ID.toLong());
        XWallModule.Server walls = Welvatec.getAPI().call(XWallModule.Server.class);
        assertTrue(AppHost.waitFor(() -> walls.getFollowingUserIDs().size() == 1));
        assertEquals(robin, walls.getFollowingUserIDs().get(0).toLong());

        Intent followers = new Intent(people, UserActivity.class).putExtra("osn.intent.person.id", robin)
                .putExtra("osn.intent.person.name", "Robin Lee");
        UserActivity user = LiveJobs.start(UserActivity.class, followers);
        assertTrue(AppHost.waitFor(() -> LiveJobs.shows(user, "Casey Morgan")));

        EditProfileActivity edit = LiveJobs.start(EditProfileActivity.class, OSNIntentGenerator.buildIntentForEditProfile(Welvatec.getUserId()));
        TextView title = edit.findViewById(R.id.profile_title_edittext);
        assertTrue(AppHost.waitFor(() -> title.isEnabled()));
        title.setText("Site lead");
        Shadows.shadowOf(edit).clickMenuItem(R.id.osn_menu_profile_update);
        XUserModule.Server users = Welvatec.getAPI().call(XUserModule.Server.class);
        assertTrue(AppHost.waitFor(() -> "Site lead".equals(users.getProfile(XObjectID.valueOf(Welvatec.getUserId())).Title)));
    }
}
