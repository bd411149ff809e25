/*
 * Robolectric tests of post actions on the conversation screen, run against a signed-in session
 * and a local social server. They cover liking a post and listing its likers, deleting the user's
 * own post and seeing another member's deletion arrive, muting and closing the conversation with
 * the list's filter spinner showing each change, and keeping one post's likers right when another
 * post is unliked. Both tests keep their session in m_session for teardown. The two private
 * helpers read the rows of the open screen: likes gives a row's visible like count text, and shown
 * scans the laid-out rows for a post's text.
 */
package com.oracle.ccs.mobile.android.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.item.DocsHost;
import com.oracle.ccs.documents.android.item.BaseConversationFragment;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.bc.LiveJobs;
import com.oracle.ccs.mobile.android.contentprovider.conversation.ConversationProvider;
import com.oracle.ccs.mobile.android.conversation.likers.LikersActivity;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.oracle.ccs.mobile.Person;

import standin.social.SocialServer;
import welvatec.common.modules.like.XLikeModule;
import welvatec.core.id.XObjectID;

/** Like a post and see its likers, delete a post (mine, and another member's seen live), mute and close the conversation; the list's filters show it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PostActionsTest {

    /**
     * Set as the first step of each test; null if sign-in throws, which stop checks before
     * stopping the servers.
     */
    private AppHost.Session m_session;

    @After
    public void stop() {
        LiveJobs.stopStartedServices();
        if (m_session != null) {
            m_session.servers.stop();
        }
    }

    @Test
    public void likesDeletesMutesAndClosesThroughTheConversationScreen() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        LiveJobs.runStartedServices();
        SocialServer social = SocialServer.of(m_session.servers.server());
        // Three posts, two by the other member; the ids of the first and of the other member's
        // typo are kept for the server-side like check and the remote deletion.
        long id = social.createConversation("robin", "Launch plans", "casey");
        long first = social.post("robin", id, "First post");
        social.post("casey", id, "Typo post");
        long robinsTypo = social.post("robin", id, "Robin's typo");

        ConversationListCursorActivity list = ConvHost.openList(m_session.screen);
        BaseConversationFragment posts = ConvHost.open(list, 0);
        LiveJobs.runStartedServices();

        // the row's like button shows my like at once, and its count opens the likers; unliking takes the count away
        ConvHost.row(posts, "First post").findViewById(R.id.osn_row_action_like).performClick();
        assertTrue(AppHost.waitFor(() -> "You like this".equals(likes(posts, "First post"))));
        // The count view is itself clickable and opens the likers screen, whose first entry must
        // be the signed-in user.
        ConvHost.row(posts, "First post").findViewById(R.id.osn_text_likecount).performClick();
        LikersActivity likers = ConvHost.next(posts.getActivity(), LikersActivity.class);
        ListView likerList = likers.findViewById(R.id.osn_listview);
        AppHost.waitFor(() -> likerList.getAdapter() != null && likerList.getAdapter().getCount() > 0);
        assertEquals("Casey Morgan", ((Person) likerList.getAdapter().getItem(0)).DisplayName);
        // A second tap on the same button unlikes; both the hidden count and an empty likers
        // result from the server, queried for that post with 0 and 5, must hold together.
        ConvHost.row(posts, "First post").findViewById(R.id.osn_row_action_like).performClick();
        XLikeModule.Server server = Welvatec.getAPI().call(XLikeModule.Server.class);
        assertTrue(AppHost.waitFor(() -> likes(posts, "First post") == null && server.getLikersPaged(XObjectID.valueOf(first), 0, 5).isEmpty()));

        // delete from the row's menu: the row goes from my screen, and a post another member deletes goes too
        assertTrue(shown(posts, "Typo post"));
        // The delete item opens a confirmation dialog whose message text is checked before
        // confirming.
        ConvHost.rowMenu(posts, "Typo post", R.id.osn_menu_comment_delete);
        assertEquals("Delete this post?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        DocsHost.confirm();
        // Both sides must agree: the server no longer has the post and no laid-out row shows it.
        assertTrue(AppHost.waitFor(() -> !social.posts(id).contains("Typo post") && !shown(posts, "Typo post")));
        // The other member deletes on the server with no refresh made here, so the row can only
        // disappear through an update pushed to the open screen.
        social.remove("robin", robinsTypo);
        assertTrue(AppHost.waitFor(() -> !shown(posts, "Robin's typo")));
        // Deletions must leave the remaining post in place.
        assertTrue(shown(posts, "First post"));

        Activity screen = posts.getActivity();
        AppHost.clickMenu(screen, ActionButton.MUTE_CONVERSATION.getId());
        // After muting, selecting the spinner entry at position 2 must leave a count of one
        // conversation.
        list.m_filterSpinner.setSelection(2);
        assertTrue(AppHost.waitFor(() -> list.getListAdapter().getCount() == 1));

        AppHost.clickMenu(screen, ActionButton.CLOSE_CONVERSATION.getId());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotEquals(View.VISIBLE, posts.getView().findViewById(R.id.edit_layout).getVisibility()); // a closed conversation offers no post box
        // After closing, the spinner entry at position 3 must list just this conversation, checked
        // by name through the provider's cursor reader.
        list.m_filterSpinner.setSelection(3);
        assertTrue(AppHost.waitFor(() -> list.getListAdapter().getCount() == 1));
        assertEquals("Launch plans", ConversationProvider.getConversationName((Cursor) list.getListAdapter().getItem(0)));
    }

    @Test
    public void likersOfAPostStayAsTheyAreWhenAnotherPostIsUnliked() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        LiveJobs.runStartedServices();
        SocialServer social = SocialServer.of(m_session.servers.server());
        long id = social.createConversation("robin", "Launch plans", "casey");
        social.post("robin", id, "First post");
        long second = social.post("robin", id, "Second post");
        BaseConversationFragment posts = ConvHost.open(ConvHost.openList(m_session.screen), 0);
        LiveJobs.runStartedServices();
        // Likes the first post and opens its likers, which must show exactly one entry before the
        // second post is touched.
        ConvHost.row(posts, "First post").findViewById(R.id.osn_row_action_like).performClick();
        assertTrue(AppHost.waitFor(() -> "You like this".equals(likes(posts, "First post"))));
        ConvHost.row(posts, "First post").findViewById(R.id.osn_text_likecount).performClick();
        LikersActivity likers = ConvHost.next(posts.getActivity(), LikersActivity.class);
        ListView likerList = likers.findViewById(R.id.osn_listview);
        assertTrue(AppHost.waitFor(() -> likerList.getAdapter() != null && likerList.getAdapter().getCount() == 1));

        // I like the second post and take my like back: the first post's likers still show me
        ConvHost.row(posts, "Second post").findViewById(R.id.osn_row_action_like).performClick();
        assertTrue(AppHost.waitFor(() -> "You like this".equals(likes(posts, "Second post"))));
        // The second tap on the second post's like button takes the like back.
        ConvHost.row(posts, "Second post").findViewById(R.id.osn_row_action_like).performClick();
        XLikeModule.Server server = Welvatec.getAPI().call(XLikeModule.Server.class);
        assertTrue(AppHost.waitFor(() -> likes(posts, "Second post") == null && server.getLikersPaged(XObjectID.valueOf(second), 0, 5).isEmpty()));
        // Runs pending main-thread work, so any refresh of the still-open likers list caused by
        // the unlike has happened before its count is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, likerList.getAdapter().getCount());
        assertEquals("Casey Morgan", ((Person) likerList.getAdapter().getItem(0)).DisplayName);
    }

    /** The like count a post's row shows; null when it shows none. */
    private static String likes(BaseConversationFragment posts, String text) {
        // A hidden count view maps to null whatever text it holds; callers compare against null
        // for a post with no likes.
        TextView count = ConvHost.row(posts, text).findViewById(R.id.osn_text_likecount);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
    }

    /** Whether a row of the conversation screen, laid out as on screen, shows the text. */
    private static boolean shown(BaseConversationFragment posts, String text) {
        ListView rows = posts.getView().findViewById(R.id.osn_listview);
        // Lays out the list first so child rows exist; only laid-out children are scanned, so a
        // row outside that window counts as not shown.
        ConvHost.layout(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView content = rows.getChildAt(i).findViewById(R.id.conversation_post_content);
            // Rows without a content view or with it hidden are skipped, and the text is trimmed
            // before the exact comparison.
            if (content != null && content.isShown() && content.getText().toString().trim().equals(text)) {
                return true;
            }
        }
        return false;
    }
}
