/*
 * Checks that the mentions switch on the advanced settings screen changes the dashboard tiles. A
 * conversation is created and one of its posts flagged for the signed-in user; the dashboard then
 * shows a mentions tile and no flags tile. Clicking the enable-mentions preference turns
 * FeatureFlag's mentions feature off, and the dashboard reopened from the drawer must show a flags
 * tile with count 1 and no mentions tile.
 */
package com.oracle.ccs.mobile.android.application.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.application.ShellHost;
import com.oracle.ccs.documents.android.dashboard.DashboardActivity;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServers;
import standin.social.SocialServer;

/**
 * The advanced settings (a debug screen the About screen of this build does not list) switch mentions
 * off, and the dashboard then shows the flags tile with the count of flags instead of the mentions tile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AdvancedSettingsTest {

    /**
     * Set inside the test, so stop skips shutdown when start failed and left it null.
     */
    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    @Test
    public void mentionsOffShowsTheFlagsTile() throws Exception {
        ShellHost.Foreground.watch();
        m_servers = StandInServers.start(0);
        SocialServer social = SocialServer.of(m_servers.server());
        long conversation = social.createConversation("robin", "Plans", "casey");
        social.flag("robin", social.post("robin", conversation, "Budget attached"), "casey");
        Activity dashboard = AppHost.signIn(AppHost.startAtSignInForm(), m_servers.url(), "casey", "casey-pass-1");
        assertTrue(tileCount(dashboard, R.string.dashboard_mentions) != null && tileCount(dashboard, R.string.dashboard_flags) == null);

        Activity advanced = ShellHost.open(new Intent(dashboard, AdvancedActivity.class));
        // The first assertion showed mentions on, so this single click is expected to turn the
        // feature off.
        ShellHost.click(advanced, ApplicationPreference.ADVANCED_PREFERENCE_ENABLE_MENTIONS.getId());
        assertFalse(FeatureFlag.isMentionsFeatureEnabled());

        ShellHost.chooseInDrawer(dashboard, R.id.nav_dashboard);
        Activity again = ShellHost.openNext(dashboard, DashboardActivity.class);
        // The reopened dashboard fills its counts asynchronously, so the test waits for "1", the
        // one flagged post, before the final checks.
        AppHost.waitFor(() -> "1".equals(tileCount(again, R.string.dashboard_flags)));
        assertEquals("1", tileCount(again, R.string.dashboard_flags));
        assertEquals(null, tileCount(again, R.string.dashboard_mentions));
    }

    /** The count a dashboard tile shows (its label when it shows none), or null when there is no such tile. */
    private static String tileCount(Activity dashboard, int label) {
        // The RecyclerView has children only for laid-out rows, so it is measured and laid out at
        // 1080 by 6000 pixels before its children are searched.
        RecyclerView tiles = dashboard.findViewById(android.R.id.list);
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 6000);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView name = tiles.getChildAt(i).findViewById(R.id.item_name);
            if (name != null && dashboard.getString(label).equals(name.getText().toString())) {
                TextView count = tiles.getChildAt(i).findViewById(R.id.item_count);
                // When the count view is hidden the label is returned instead, so a tile that
                // exists never reads as null.
                return count.isShown() ? count.getText().toString() : name.getText().toString();
            }
        }
        return null;
    }
}
