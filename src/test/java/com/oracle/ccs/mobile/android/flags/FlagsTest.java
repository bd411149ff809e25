package com.oracle.ccs.mobile.android.flags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.item.DocsHost;
import com.oracle.ccs.documents.android.item.BaseConversationFragment;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.bc.LiveJobs;
import com.oracle.ccs.mobile.android.contentprovider.flags.FlagProvider;
import com.oracle.ccs.mobile.android.conversation.ConvHost;
import com.oracle.ccs.mobile.android.conversation.ConversationFragmentActivity;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.social.SocialServer;

/** The flags list and its tabs, opening a flagged post (then read, on the server and in the list), flagging a post for the members, clearing flags (and the message when the server cannot clear them, or cannot flag everyone else); also the jump to a post and paging up from it. */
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
        SocialServer social = signInWithMentionsOff();
        LiveJobs.runStartedServices();
        long id = social.createConversation("robin", "Launch plans", "casey");
        for (int i = 1; i <= 40; i++) {
            social.post("robin", id, "Post " + i);
        }
        long post = social.post("robin", id, "Please review");
        for (int i = 1; i <= 10; i++) {
            social.post("robin", id, "Later post " + i);
        }
        social.flag("robin", post, "casey");

        FlagsListActivity flags = ConvHost.tile(m_session.screen, R.string.dashboard_flags, FlagsListActivity.class);
        ListView rows = flags.findViewById(R.id.osn_listview);
        assertTrue(AppHost.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1));
        assertEquals("Please review", shown(rows, R.id.osn_post_content));
        assertEquals("Flagged by Robin Lee", shown(rows, R.id.osn_flags_assigment));

        flags.onItemClick(rows, null, 0, 0);
        ConversationFragmentActivity screen = ConvHost.next(flags, ConversationFragmentActivity.class);
        BaseConversationFragment posts = ConvHost.posts(screen);
        assertTrue(AppHost.waitFor(() -> ConvHost.texts(posts).contains("Please review")));
        assertTrue(AppHost.waitFor(() -> social.unreadFlags("casey").isEmpty() && FlagProvider.isRead((Cursor) rows.getAdapter().getItem(0))));

        FlagManagementActivity manage = manage(posts);
        AppHost.clickMenu(manage, R.id.osn_menu_flags_management_fyi);
        DocsHost.confirm();
        saved();
        flags.m_filterSpinner.setSelection(1);
        assertTrue(AppHost.waitFor(() -> rows.getAdapter().getCount() == 1 && "Flagged for Robin Lee".equals(shown(rows, R.id.osn_flags_assigment))));

        // the flag screen opened again clears the flags it shows
        AppHost.clickMenu(manage(posts), ActionButton.FLAGS_CLEAR_ALL.getId());
        DocsHost.confirm();
        saved();
        flags.refreshListActivity();
        assertTrue(AppHost.waitFor(() -> rows.getAdapter().getCount() == 0));

        // from the flagged post, scrolling up pages in the earlier posts down to the first
        ListView postList = posts.getView().findViewById(R.id.osn_listview);
        for (int i = 0; i < 5 && !ConvHost.texts(posts).contains("Post 1"); i++) {
            dragDown(postList);
            AppHost.waitFor(() -> !posts.isRetrievingItems());
        }
        assertTrue(ConvHost.texts(posts).toString(), ConvHost.texts(posts).contains("Post 1"));
    }

    @Test
    public void flaggingEveryoneElseAfterThePostFailedToLoadKeepsTheScreen() throws Exception {
        SocialServer social = signInWithMentionsOff();
        long id = social.createConversation("robin", "Launch plans", "casey");
        social.post("robin", id, "Please review");
        BaseConversationFragment posts = ConvHost.open(ConvHost.openList(m_session.screen), 0);
        assertTrue(AppHost.waitFor(() -> ConvHost.texts(posts).contains("Please review")));

        // the server goes away, so the flag screen's request for the post fails
        m_session.servers.stop();
        ConvHost.row(posts, "Please review").findViewById(R.id.osn_row_action_flag).performClick();
        FlagManagementActivity manage = ConvHost.next(posts.getActivity(), FlagManagementActivity.class);
        AppHost.waitFor(() -> !manage.isRetrievingItems());
        AppHost.clickMenu(manage, R.id.osn_menu_flags_management_fyi);
        DocsHost.confirm();
        assertFalse(manage.isFinishing());
    }

    @Test
    public void clearingFlagsWhileTheServerIsAwaySaysTheyCouldNotBeChanged() throws Exception {
        SocialServer social = signInWithMentionsOff();
        long id = social.createConversation("robin", "Launch plans", "casey");
        social.flag("robin", social.post("robin", id, "Please review"), "casey");
        BaseConversationFragment posts = ConvHost.open(ConvHost.openList(m_session.screen), 0);
        assertTrue(AppHost.waitFor(() -> ConvHost.texts(posts).contains("Please review")));
        ConvHost.row(posts, "Please review").findViewById(R.id.osn_row_action_flag).performClick();
        FlagManagementActivity manage = ConvHost.next(posts.getActivity(), FlagManagementActivity.class);
        AppHost.waitFor(() -> ((ListView) manage.findViewById(R.id.osn_listview)).getAdapter().getCount() > 0);

        // the server goes away before the flags are cleared, so the clearing fails
        m_session.servers.stop();
        ShadowToast.reset();
        AppHost.clickMenu(manage, ActionButton.FLAGS_CLEAR_ALL.getId());
        DocsHost.confirm();
        saved();
        assertTrue(AppHost.waitFor(() -> manage.getString(R.string.error_flags_management).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void flaggingEveryoneElseOnAPostRemovedMeanwhileSaysTheyCouldNotBeFlagged() throws Exception {
        SocialServer social = signInWithMentionsOff();
        long id = social.createConversation("robin", "Launch plans", "casey");
        long post = social.post("robin", id, "Please review");
        BaseConversationFragment posts = ConvHost.open(ConvHost.openList(m_session.screen), 0);
        assertTrue(AppHost.waitFor(() -> ConvHost.texts(posts).contains("Please review")));
        FlagManagementActivity manage = manage(posts);

        // robin removes the post while casey is on its flag screen, so the server refuses the flags
        social.remove("robin", post);
        ShadowToast.reset();
        AppHost.clickMenu(manage, R.id.osn_menu_flags_management_fyi);
        DocsHost.confirm();
        saved();
        assertTrue(AppHost.waitFor(() -> manage.getString(R.string.error_flags_management).equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Signs casey in with mentions turned off in the advanced settings, so the dashboard shows the flags tile; returns the social server. */
    private SocialServer signInWithMentionsOff() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(ApplicationPreference.ADVANCED_PREFERENCE_ENABLE_MENTIONS.getId(), false).commit();
        ApplicationPreferencesCache.instanceOf().rebuildCache();
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        return SocialServer.of(m_session.servers.server());
    }

    /** Opens the flag screen of the flagged post from its row in the conversation screen. */
    private static FlagManagementActivity manage(BaseConversationFragment posts) throws InterruptedException {
        ListView postRows = posts.getView().findViewById(R.id.osn_listview);
        ConvHost.layout(postRows);
        int row = ConvHost.texts(posts).indexOf("Please review") - postRows.getFirstVisiblePosition();
        postRows.getChildAt(row + postRows.getHeaderViewsCount()).findViewById(R.id.osn_row_action_flag).performClick();
        FlagManagementActivity manage = ConvHost.next(posts.getActivity(), FlagManagementActivity.class);
        AppHost.waitFor(() -> ((ListView) manage.findViewById(R.id.osn_listview)).getAdapter().getCount() > 0);
        return manage;
    }

    /** Waits while the flag screen shows its progress, as it saves the flags. */
    private static void saved() throws InterruptedException {
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The text a view of the list's first row shows, laid out as on screen. */
    private static String shown(ListView rows, int viewId) {
        ConvHost.layout(rows);
        return ((TextView) rows.getChildAt(0).findViewById(viewId)).getText().toString();
    }

    /** Drags a list down with a finger, towards its first rows. */
    private static void dragDown(ListView list) {
        ConvHost.layout(list);
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 500, 200, 0));
        for (int y = 300; y <= 1800; y += 100) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + y, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 1900, MotionEvent.ACTION_UP, 500, 1800, 0));
    }
}
