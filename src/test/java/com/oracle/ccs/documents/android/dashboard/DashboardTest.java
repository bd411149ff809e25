package com.oracle.ccs.documents.android.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.mobile.android.BaseActivity;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServers;
import standin.management.ManagementServer;
import standin.social.SocialServer;

/** The dashboard's tiles with their counts, and its drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DashboardTest {

    /**
     * Started inside each test and stopped in stop(); null if a test fails first.
     */
    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    @Test
    public void tilesShowTheCountsAndOpenTheirLists() throws Exception {
        m_servers = StandInServers.start(0);
        SocialServer social = SocialServer.of(m_servers.server());
        // A post by another user that mentions the signed-in user gives the mentions tile its
        // new-mention text.
        social.post("robin", social.createConversation("robin", "Plans", "casey"), "Please look @casey");
        // A 4,000,000,000-byte quota and a 3,000,000-byte file are expected to read 4.0 GB and 3.0
        // MB, so the display divides by powers of 1000 (in 1024 steps they would read about 3.7 GB
        // and 2.9 MB).
        m_servers.content().setQuota(4_000_000_000L);
        m_servers.content().addFile("casey", null, "notes.txt", new byte[3_000_000]);
        // The expected approvals count is read from the management server rather than fixed, so it
        // follows whatever items that server lists as in review.
        int inReview = ManagementServer.of(m_servers.server()).items("casey", "inreview").size();

        Activity dashboard = AppHost.signIn(AppHost.startAtSignInForm(), m_servers.url(), "casey", "casey-pass-1");
        RecyclerView tiles = dashboard.findViewById(android.R.id.list);
        // All four values arrive asynchronously, so one wait covers each before the assertions; -1
        // selects the quota tile.
        AppHost.waitFor(() -> String.valueOf(inReview).equals(text(tile(tiles, R.string.dashboard_approvals), R.id.item_count))
                && "1".equals(text(tile(tiles, R.string.dashboard_workflow_tasks), R.id.item_count))
                && dashboard.getString(R.string.mentions_new).equals(text(tile(tiles, R.string.dashboard_mentions), R.id.item_mentions_text))
                && "3.0 MB".equals(text(tile(tiles, -1), R.id.quota_used_space_value)));
        assertEquals(String.valueOf(inReview), text(tile(tiles, R.string.dashboard_approvals), R.id.item_count));
        assertEquals("1", text(tile(tiles, R.string.dashboard_workflow_tasks), R.id.item_count));
        assertEquals(dashboard.getString(R.string.mentions_new), text(tile(tiles, R.string.dashboard_mentions), R.id.item_mentions_text));
        assertTrue(tile(tiles, R.string.dashboard_mentions).findViewById(R.id.item_mentions_text).isShown());
        assertEquals("4.0 GB", text(tile(tiles, -1), R.id.quota_total_space_value));
        assertEquals("3.0 MB", text(tile(tiles, -1), R.id.quota_used_space_value));

        // started pops each click's intent from the record, so the next tile's check sees only its
        // own screen.
        assertEquals("ApprovalsActivity", clickTile(dashboard, tiles, R.string.dashboard_approvals));
        assertEquals("WorkflowTasksActivity", clickTile(dashboard, tiles, R.string.dashboard_workflow_tasks));
        assertEquals("MentionsListActivity", clickTile(dashboard, tiles, R.string.dashboard_mentions));
        assertEquals("DocumentsActivity", clickTile(dashboard, tiles, R.string.dashboard_favorite_docs));
        assertEquals("ConversationListCursorActivity", clickTile(dashboard, tiles, R.string.dashboard_favorite_conversations));
    }

    @Test
    public void drawerOpensEverySection() throws Exception {
        m_servers = StandInServers.start(0);
        BaseActivity dashboard = (BaseActivity) AppHost.signIn(AppHost.startAtSignInForm(), m_servers.url(), "casey", "casey-pass-1");
        NavigationView menu = dashboard.findViewById(R.id.slideout_menu);
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        List<String> opened = new ArrayList<>();
        // Only visible menu items are selected, each through the activity's navigation callback,
        // so hidden sections are skipped.
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (item.isVisible()) {
                // Opening without animation gives the selection handler an open drawer, and the
                // started screen is read after the matching close.
                drawer.openDrawer(GravityCompat.START, false);
                dashboard.onNavigationItemSelected(item);
                drawer.closeDrawer(GravityCompat.START, false); // the slide Robolectric does not animate
                opened.add(started(dashboard));
            }
        }
        // These three entries are clicked as views found in the drawer, not selected as menu
        // items.
        for (int id : new int[] {R.id.nav_settings, R.id.nav_help, R.id.nav_info}) {
            drawer.openDrawer(GravityCompat.START, false);
            dashboard.findViewById(id).performClick();
            drawer.closeDrawer(GravityCompat.START, false);
            opened.add(started(dashboard));
        }
        // The four visible menu entries come first, then the three clicked ones, in order; any
        // change to the drawer's visible items changes this list.
        assertEquals(List.of("AndroidSearchActivity", "DashboardActivity", "DocumentsActivity", "ConversationListCursorActivity",
                "SettingsActivity", "QuickHelpActivity", "AboutActivity"), opened);
    }

    private static String clickTile(Activity dashboard, RecyclerView tiles, int label) throws InterruptedException {
        // When no row matches, tile returns the list itself, so the click starts nothing and the
        // assertion in started fails.
        tile(tiles, label).performClick();
        return started(dashboard);
    }

    /** Simple name of the screen the activity started next, once the drawer closed. */
    private static String started(Activity activity) throws InterruptedException {
        // A one-element array lets the lambda keep the first intent it pops; the next[0] != null
        // check stops later polls from popping and losing another intent.
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> next[0] != null || (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        assertTrue(next[0] != null);
        // Keeps the part after the last dot, for example com.example.FooActivity gives
        // FooActivity.
        String name = next[0].getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** The laid-out row of the tile with that label, or the quota tile for -1. */
    private static View tile(RecyclerView tiles, int label) {
        // Measures and lays out at an exact 1080 by 6000 pixels on every call so the tiles exist
        // as laid-out children before the search.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 6000);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View row = tiles.getChildAt(i);
            // For -1, the quota tile is the row that has a total-space view; any other label is
            // matched against the row's name text.
            if (label == -1 ? row.findViewById(R.id.quota_total_space_value) != null
                    : tiles.getContext().getString(label).equals(text(row, R.id.item_name))) {
                return row;
            }
        }
        // No match returns the RecyclerView rather than null, so the callers' findViewById calls
        // search all its rows instead of throwing.
        return tiles;
    }

    private static String text(View row, int id) {
        View view = row.findViewById(id);
        // Null when the id is missing or is not a TextView, which the waits treat as not yet
        // equal.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }
}
