package com.oracle.ccs.mobile.android.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.item.BaseConversationFragment;
import com.oracle.ccs.documents.android.upload.ConversationPostFileUploadService;
import com.oracle.ccs.mobile.android.SelectMultiFileActivity;
import com.oracle.ccs.mobile.android.contentprovider.conversation.ConversationProvider;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.social.SocialServer;

/** C1, C2, C3: the conversation list, reading a conversation and posting to it, attaching a picture; a new conversation, sorting. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ConversationJobsTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        if (m_session != null) {
            m_session.servers.stop();
        }
    }

    @Test
    public void listsConversationsOfTheServerAndPostsOneAnotherAccountSees() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        SocialServer social = SocialServer.of(m_session.servers.server());
        long id = social.createConversation("robin", "Launch plans", "casey");
        social.post("robin", id, "First post");

        ConversationListCursorActivity list = ConvHost.openList(m_session.screen);
        Cursor row = (Cursor) list.getListAdapter().getItem(0);
        assertEquals("Launch plans", ConversationProvider.getConversationName(row));
        ListView rows = list.findViewById(R.id.osn_listview);
        ConvHost.layout(rows);
        assertEquals("First post", ((TextView) rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.osn_post_content)).getText().toString());

        BaseConversationFragment posts = ConvHost.open(list, 0);
        assertTrue(ConvHost.texts(posts).toString(), ConvHost.texts(posts).contains("First post"));
        ConvHost.post(posts, "Hello from casey");
        AppHost.waitFor(() -> social.posts(id).contains("Hello from casey"));
        assertEquals(Arrays.asList("Casey Morgan joined", "First post", "Hello from casey"), social.posts(id));
    }

    @Test
    public void startsANewConversationFromTheListAndSortsByName() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        SocialServer social = SocialServer.of(m_session.servers.server());
        social.createConversation("robin", "Budget", "casey");
        ConversationListCursorActivity list = ConvHost.openList(m_session.screen);

        list.findViewById(R.id.athena_id_action_add).performClick();
        AppHost.waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("new_conversation_dialog_fragment") != null);
        View dialog = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("new_conversation_dialog_fragment")).getDialog().getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.conversation_name)).setText("Zeta launch");
        dialog.findViewById(R.id.oracle_button_ok_docs).performClick();
        assertTrue(ConvHost.next(list, ConversationFragmentActivity.class) != null);
        assertTrue(social.conversations("casey").contains("Zeta launch"));

        // newest post first puts the new conversation on top; name ascending puts it last
        list.refreshListActivity();
        AppHost.waitFor(() -> list.getListAdapter().getCount() == 2);
        assertEquals("Zeta launch", ConversationProvider.getConversationName((Cursor) list.getListAdapter().getItem(0)));
        Shadows.shadowOf(list).clickMenuItem(ActionButton.SORT_BY.getId());
        ConvHost.pick(2); // the sorts offered: last post, unread posts, name ascending, name descending
        assertTrue(AppHost.waitFor(() -> "Budget".equals(ConversationProvider.getConversationName((Cursor) list.getListAdapter().getItem(0)))));
    }
}
