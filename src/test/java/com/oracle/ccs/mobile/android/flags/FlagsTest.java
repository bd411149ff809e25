package com.oracle.ccs.mobile.android.flags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.ListView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.item.BaseConversationFragment;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.conversation.ConvHost;
import com.oracle.ccs.mobile.android.conversation.ConversationFragmentActivity;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import standin.social.SocialServer;

/** C7 (and C2's jump to a post): the flags list, opening a flagged post, flagging a post for the members, clearing flags. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FlagsTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        if (m_session != null) {
            m_session.servers.stop();
        }
    }

    @Test
    public void listsOpensFlagsForMembersAndClears() throws Exception {
        // with mentions turned off in the advanced settings the dashboard shows the flags tile
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(ApplicationPreference.ADVANCED_PREFERENCE_ENABLE_MENTIONS.getId(), false).commit();
        ApplicationPreferencesCache.instanceOf().rebuildCache();
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        SocialServer social = SocialServer.of(m_session.servers.server());
        long id = social.createConversation("robin", "Launch plans", "casey");
        long post = social.post("robin", id, "Please review");
        social.post("robin", id, "Later post");
        social.flag("robin", post, "casey");

        FlagsListActivity flags = ConvHost.tile(m_session.screen, R.string.dashboard_flags, FlagsListActivity.class);
        ListView rows = flags.findViewById(R.id.osn_listview);
        assertTrue(AppHost.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1));

        flags.onItemClick(rows, null, 0, 0);
        ConversationFragmentActivity screen = ConvHost.next(flags, ConversationFragmentActivity.class);
        BaseConversationFragment posts = (BaseConversationFragment) screen.getSupportFragmentManager().findFragmentByTag(ConversationFragmentActivity.LIST_FRAGMENT_TAG);
        assertTrue(AppHost.waitFor(() -> ConvHost.texts(posts).contains("Please review")));

        ListView postRows = posts.getView().findViewById(R.id.osn_listview);
        ConvHost.layout(postRows);
        int row = ConvHost.texts(posts).indexOf("Please review") - postRows.getFirstVisiblePosition();
        postRows.getChildAt(row + postRows.getHeaderViewsCount()).findViewById(R.id.osn_row_action_flag).performClick();
        FlagManagementActivity manage = ConvHost.next(screen, FlagManagementActivity.class);
        AppHost.waitFor(() -> ((ListView) manage.findViewById(R.id.osn_listview)).getAdapter().getCount() > 0);
        Shadows.shadowOf(manage).clickMenuItem(R.id.osn_menu_flags_management_fyi);
        ConvHost.yes();
        flags.m_filterSpinner.setSelection(1);
        assertTrue(AppHost.waitFor(() -> rows.getAdapter().getCount() == 1));

        Shadows.shadowOf(manage).clickMenuItem(ActionButton.FLAGS_CLEAR_ALL.getId());
        ConvHost.yes();
        flags.refreshListActivity();
        assertTrue(AppHost.waitFor(() -> rows.getAdapter().getCount() == 0));
    }
}
