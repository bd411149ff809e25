/*
 * Stars a conversation from its detail screen's menu and checks the server's star list. It then
 * opens the favorites list, picks "remove from favorites" from the row's popup menu, and checks
 * that the star list on the server is empty again. The star proxy is fetched once and polled
 * through both halves, so the second half relies on the star added in the first.
 */
package com.oracle.ccs.mobile.android.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.bc.LiveJobs;
import com.oracle.ccs.mobile.android.conversation.ConversationFragmentActivity;
import com.oracle.ccs.mobile.android.conversation.ConversationListCursorActivity;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import welvatec.common.modules.star.XStarModule;

/** Star a conversation from its screen, unstar it from the favorites list. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StarJobTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        // Stops the servers that the sign-in started.
        m_session.servers.stop();
    }

    @Test
    public void starsAndUnstarsAConversation() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        // robin creates the conversation with casey as a member, so casey has not starred it yet.
        long conversation = LiveJobs.social(m_session).createConversation("robin", "Budget", "casey");
        // Proxy for the server's star module; getStarIDs lists what the signed-in user has
        // starred.
        XStarModule.Server stars = Welvatec.getAPI().call(XStarModule.Server.class);

        // Opens the detail screen directly from the intent the app builds for a conversation.
        ConversationFragmentActivity detail = LiveJobs.start(ConversationFragmentActivity.class,
                OSNIntentGenerator.buildIntentForConversationDetail(conversation, "Budget", ObjectType.CONVERSATION));
        AppHost.clickMenu(detail, R.id.osn_menu_conversation_star_add);
        assertTrue(AppHost.waitFor(() -> stars.getStarIDs().size() == 1));
        // The single star must be on this conversation's id.
        assertEquals(conversation, stars.getStarIDs().get(0).toLong());

        // The filter extra opens the list on the favorites tab.
        ConversationListCursorActivity favorites = LiveJobs.start(ConversationListCursorActivity.class,
                new Intent().putExtra("osn.intent.list.filter.id", R.id.osn_tab_conversations_favorites));
        ListView list = favorites.findViewById(R.id.osn_listview);
        // Exactly one row: the conversation just starred.
        assertTrue(AppHost.waitFor(() -> list.getChildCount() == 1));
        // The row's "more" button opens a popup menu, which Robolectric records as the latest one.
        list.getChildAt(0).findViewById(R.id.osn_row_action_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem remove = popup.getMenu().findItem(R.id.osn_contextmenu_favorite_remove);
        // The remove entry is visible only because the conversation is a favorite.
        assertTrue(remove.isVisible());
        // The activity's handler is called directly with the item, as the popup would on a tap.
        favorites.onMenuItemClick(remove);
        // Polls until the unstar reaches the server.
        assertTrue(AppHost.waitFor(() -> stars.getStarIDs().isEmpty()));
    }
}
