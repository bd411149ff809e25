/*
 * Opens a person's profile from a search for an email domain and edits the signed-in user's own
 * profile. editMyTitle opens the user's own result and its editor, waits for the title field, and
 * types a title without saving. Each test then saves through the update menu item and checks the
 * server profile through the user module API. One test stores a phone number on the server first,
 * and another stops the servers before saving.
 */
package com.oracle.ccs.mobile.android.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.bc.LiveJobs;
import com.oracle.ccs.mobile.android.conversation.ConvHost;
import com.oracle.ccs.mobile.android.search.AndroidSearchActivity;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import welvatec.common.modules.user.XUserModule;
import welvatec.common.modules.user.infos.XUserPhoneNumberInfo;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XUpdater;

/** A person's profile found by search; my own profile, found the same way, edited. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PeopleJobTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        m_session.servers.stop();
    }

    @Test
    public void opensAProfileFromSearchAndEditsMyProfile() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        // Searching the email domain finds both the other user and the signed-in one, and later
        // steps open each of them from this result list.
        AndroidSearchActivity search = LiveJobs.search(m_session.screen, "example.com");
        PersonDetailActivity robin = LiveJobs.open(search, "robin", PersonDetailActivity.class);
        // Waits for the loaded profile to show the other user's email.
        assertTrue(AppHost.waitFor(() -> LiveJobs.shows(robin, "robin@example.com")));

        EditProfileActivity edit = editMyTitle(search, "Site lead");
        AppHost.clickMenu(edit, R.id.osn_menu_profile_update);
        XUserModule.Server users = Welvatec.getAPI().call(XUserModule.Server.class);
        // The save completes asynchronously, so the signed-in user's server profile is polled for
        // the new title.
        assertTrue(AppHost.waitFor(() -> "Site lead".equals(users.getProfile(XObjectID.valueOf(Welvatec.getUserId())).Title)));
    }

    @Test
    public void savingMyProfileKeepsMyPhoneNumberAsStored() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        XUserModule.Server users = Welvatec.getAPI().call(XUserModule.Server.class);
        // Stores a work phone number on the server before the editor loads, so the editor starts
        // with it.
        XUserPhoneNumberInfo phone = new XUserPhoneNumberInfo();
        phone.Name = "Work";
        phone.Number = "6505551234";
        XUpdater numbers = new XUpdater();
        numbers.put("PhoneNumbers", List.of(phone));
        // The updater carries only the PhoneNumbers field, keyed by field name, so the rest of the
        // profile is left alone.
        users.updateMyProfile(numbers);

        EditProfileActivity edit = editMyTitle(LiveJobs.search(m_session.screen, "example.com"), "Site lead");
        AppHost.clickMenu(edit, R.id.osn_menu_profile_update);
        XObjectID id = XObjectID.valueOf(Welvatec.getUserId());
        assertTrue(AppHost.waitFor(() -> "Site lead".equals(users.getProfile(id).Title)));
        // After the title save, the number must still read back exactly as it was stored.
        assertEquals("6505551234", users.getProfile(id).PhoneNumbers.get(0).Number);
    }

    @Test
    public void aSaveThatFailsKeepsTheEditorOpen() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        EditProfileActivity edit = editMyTitle(LiveJobs.search(m_session.screen, "example.com"), "Site lead");
        // the server goes away before the save reaches it
        m_session.servers.stop();
        AppHost.clickMenu(edit, R.id.osn_menu_profile_update);
        // The wait ends either when the screen finishes or when the latest dialog stops showing.
        // The next line then requires the editor to still be open.
        assertTrue(AppHost.waitFor(() -> edit.isFinishing() || !ShadowDialog.getLatestDialog().isShowing()));
        assertFalse(edit.isFinishing());
    }

    /** Opens my profile's editor from my search result and types the title, unsaved. */
    private static EditProfileActivity editMyTitle(AndroidSearchActivity search, String text) throws InterruptedException {
        PersonDetailActivity me = LiveJobs.open(search, "casey", PersonDetailActivity.class);
        AppHost.clickMenu(me, R.id.osn_menu_profile_edit);
        EditProfileActivity edit = ConvHost.next(me, EditProfileActivity.class);
        TextView title = edit.findViewById(R.id.profile_title_edittext);
        // Waits for the title field to be enabled before typing into it.
        assertTrue(AppHost.waitFor(() -> title.isEnabled()));
        // The text is set but not saved; callers save it through the update menu item.
        title.setText(text);
        return edit;
    }
}
