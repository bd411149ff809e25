/*
 * Signs a user in, reads from the session's management server which items that user has in review,
 * then narrows the screen and opens the approvals tile to check that the list holds and shows each
 * of those items. The session is kept in a field so the after-method can stop its servers even if
 * the test fails partway.
 */
package com.oracle.ccs.documents.android.ar.approvals;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.ar.AssetsHost;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.management.ManagementServer;

/**
 * The approvals on a screen narrower than one tile with its spacing. Apart from ApprovalsTest because the approvals list of a
 * second sign-in in the same test JVM stays empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ApprovalsNarrowScreenTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        // The field stays null when sign-in throws before it is assigned, and this check keeps the
        // after-method from failing on top of that.
        if (m_session != null) {
            m_session.servers.stop();
        }
    }

    @Test
    public void listsItemsInReviewOnANarrowScreen() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        List<String> inReview = ManagementServer.of(m_session.servers.server()).items("casey", "inreview");
        // The qualifiers are set after sign-in and before the tile is clicked, so the approvals
        // screen is created at 150dp wide.
        RuntimeEnvironment.setQualifiers("w150dp-h480dp");
        Activity approvals = AssetsHost.openTile(m_session.screen, R.string.dashboard_approvals);
        ApprovalsListAdapter adapter = (ApprovalsListAdapter) AssetsHost.list(approvals).getAdapter();
        // The adapter fills after the screen opens, so the wait lets its count catch up with the
        // server's list before the assert compares them.
        AppHost.waitFor(() -> adapter.getItemCount() == inReview.size());
        assertEquals(inReview.size(), adapter.getItemCount());
        AssetsHost.assertListShows(approvals, "harbor");
    }
}
