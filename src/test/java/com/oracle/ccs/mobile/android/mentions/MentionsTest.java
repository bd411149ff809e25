/*
 * Checks the mentions list against a local social server. A post that mentions the signed-in user
 * appears under the first filter, and opening it marks the mention read both on the server and in
 * the list's cursor. A post written here that mentions another member then appears under the
 * second filter. The filter spinner's position selects which mentions the list shows, so the test
 * switches it and waits on the adapter after each switch.
 */
package com.oracle.ccs.mobile.android.mentions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.item.BaseConversationFragment;
import com.oracle.ccs.mobile.android.bc.LiveJobs;
import com.oracle.ccs.mobile.android.contentprovider.flags.FlagProvider;
import com.oracle.ccs.mobile.android.conversation.ConvHost;
import com.oracle.ccs.mobile.android.conversation.ConversationFragmentActivity;
import com.oracle.ccs.mobile.android.mentions.list.MentionsListActivity;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.social.SocialServer;

/** Mentions: mentions of me in the mentions list, read once tapped, and a post that mentions another member. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MentionsTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        // Null if sign-in itself failed, which is why teardown checks it.
        if (m_session != null) {
            m_session.servers.stop();
        }
    }

    @Test
    public void listsMentionsOfMeAndMentionsAnotherMember() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        LiveJobs.runStartedServices();
        SocialServer social = SocialServer.of(m_session.servers.server());
        long id = social.createConversation("robin", "Launch plans", "casey");
        // The @ name in the text is what makes this post a mention of the signed-in user.
        social.post("robin", id, "Hi @casey, see the draft");

        MentionsListActivity mentions = ConvHost.tile(m_session.screen, R.string.dashboard_mentions, MentionsListActivity.class);
        ListView rows = mentions.findViewById(R.id.osn_listview);
        assertTrue(AppHost.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1));
        // Rows are cursor rows. FlagProvider.getChat reads the post out of the row, and the post
        // is compared by its plain text.
        assertEquals("Hi @casey, see the draft", FlagProvider.getChat((Cursor) rows.getAdapter().getItem(0)).PlainText);

        // the tapped mention opens its post and is read, on the server and in the list
        mentions.onItemClick(rows, null, 0, 0);
        // onItemClick is called directly with no view and position 0, which is the only row.
        ConversationFragmentActivity opened = ConvHost.next(mentions, ConversationFragmentActivity.class);
        assertTrue(AppHost.waitFor(() -> ConvHost.texts(ConvHost.posts(opened)).contains("Hi @casey, see the draft")));
        // Read state is checked on both sides: the server holds no unread flags for the user, and
        // the row's read flag is set in the cursor.
        assertTrue(AppHost.waitFor(() -> social.unreadFlags("casey").isEmpty() && FlagProvider.isRead((Cursor) rows.getAdapter().getItem(0))));

        // Opens the first conversation in the list, the one created above.
        BaseConversationFragment posts = ConvHost.open(ConvHost.openList(m_session.screen), 0);
        View root = posts.getView();
        root.findViewById(R.id.athena_id_action_new_message).performClick();
        // The new-message button reveals the edit layout. This waits for it without asserting.
        AppHost.waitFor(() -> root.findViewById(R.id.edit_layout).getVisibility() == View.VISIBLE);
        MultiAutoCompleteTextView text = root.findViewById(R.id.comment_text);
        text.requestFocus();
        // Typing a partial name after @ at the cursor fills the autocomplete adapter with member
        // suggestions.
        text.getText().insert(text.getSelectionStart(), "@rob");
        AppHost.waitFor(() -> text.getAdapter().getCount() > 0);
        // Taps the first suggestion, which replaces the typed text with the member's display name,
        // as checked below.
        ConvHost.tapSuggestion(text, 0);
        text.getText().append(" please check");
        root.findViewById(R.id.button_post).performClick();

        // Position 1 lists the post just written, with the display name in place of the typed
        // partial name.
        mentions.m_filterSpinner.setSelection(1);
        assertTrue(AppHost.waitFor(() -> rows.getAdapter().getCount() == 1
                && FlagProvider.getChat((Cursor) rows.getAdapter().getItem(0)).PlainText.contains("@Robin Lee please check")));

        // back to For You: only the mention of me, once its request is done
        mentions.m_filterSpinner.setSelection(0);
        // Also waits for the request to finish, so a count of one is not read from the list before
        // it reloads for this filter.
        assertTrue(AppHost.waitFor(() -> !mentions.isRetrievingItems() && rows.getAdapter().getCount() == 1
                && FlagProvider.getChat((Cursor) rows.getAdapter().getItem(0)).PlainText.equals("Hi @casey, see the draft")));
    }
}
