/*
 * One Robolectric test edits the user's own post through its row menu and the post screen, then
 * replies to another member's post through the inline post box, checking the server after each
 * step. The box view is looked up once and checked three times: hidden at first, shown for the
 * reply, and hidden again after sending.
 */
package com.oracle.ccs.mobile.android.conversation;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.item.BaseConversationFragment;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.social.SocialServer;

/** Edit my post in the post screen from its row's menu, and reply to a post from its row (the post box shows only then). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PostEditTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        if (m_session != null) {
            m_session.servers.stop();
        }
    }

    @Test
    public void editsAPostAndRepliesToOne() throws Exception {
        // Seeds a post by the other member to reply to and one by the signed-in user to edit.
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        SocialServer social = SocialServer.of(m_session.servers.server());
        long id = social.createConversation("robin", "Launch plans", "casey");
        social.post("robin", id, "Question for you");
        social.post("casey", id, "Draft text");
        BaseConversationFragment posts = ConvHost.open(ConvHost.openList(m_session.screen), 0);
        View box = posts.getView().findViewById(R.id.edit_layout);
        assertNotEquals(View.VISIBLE, box.getVisibility()); // the post box shows only once a post or reply is written

        // The edit item opens the post screen, where the new text replaces the old and the action
        // button submits it; the server check trims each post before comparing.
        ConvHost.rowMenu(posts, "Draft text", R.id.osn_menu_comment_edit);
        PostActivity edit = ConvHost.next(posts.getActivity(), PostActivity.class);
        ((TextView) edit.findViewById(R.id.comment_text)).setText("Final text");
        AppHost.clickMenu(edit, ActionButton.POST_SUBMIT.getId());
        assertTrue(AppHost.waitFor(() -> social.posts(id).stream().anyMatch(p -> p.trim().equals("Final text"))));

        // The row's reply button is what brings the post box up.
        ConvHost.row(posts, "Question for you").findViewById(R.id.osn_row_action_reply).performClick();
        assertTrue(AppHost.waitFor(() -> box.getVisibility() == View.VISIBLE));
        ((TextView) box.findViewById(R.id.comment_text)).setText("Here is my answer");
        box.findViewById(R.id.button_post).performClick();
        // The answer is looked up among the conversation's replies, not its posts.
        assertTrue(AppHost.waitFor(() -> social.replies(id).stream().anyMatch(p -> p.trim().equals("Here is my answer"))));
        assertNotEquals(View.VISIBLE, box.getVisibility());
    }
}
